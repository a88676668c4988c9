/*
 * Pulls the raw ad JSON out of Ks SDK ad objects by reflection and answers questions about that
 * JSON. The two template methods read a field named mAdTemplate from the ad object's class or its
 * direct superclass, then read that template's mOriginJString field and parse it into a
 * JSONObject. The KsXxxAdData classes use the result to fill adJson. isH5Ad classifies the parsed
 * JSON, and toJsonArray turns a list into a JSONArray. Failures inside these methods are caught
 * and come back as null, false or a partly filled array.
 */
package com.cy.sdk.ks.ks;

import android.text.TextUtils;

import com.cy.common.base.adupload.ReflectUtils;
import com.cy.common.base.creative.IAdEntity;
import com.kwad.sdk.core.b_2;
import com.kwad.sdk.service.ServiceProvider;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KsAdDataUtils {

    /**
     * These names must match the SDK's declared field names exactly, because getDeclaredField
     * looks fields up by name.
     */
    public static final String AD_TEMPLATE_FIELD = "mAdTemplate";
    public static final String ORIGIN_JSON_FIELD = "mOriginJString";

    /**
     * getDeclaredField sees only the fields declared by the exact class given. The runtime class
     * is tried first, and the direct superclass is tried only when the field exists there but
     * holds null. If the runtime class does not declare the field at all, NoSuchFieldException
     * goes straight to the catch and the method returns null without trying the superclass.
     */
    public static JSONObject getAdTemplateJson(Object adTarget, IAdEntity adEntity) {
        JSONObject adTemplateJson = null;
        try {
            Class<?> fullScreenAdClass = adTarget.getClass();
            Field adTemplateField = fullScreenAdClass.getDeclaredField(AD_TEMPLATE_FIELD);
            adTemplateField.setAccessible(true);
            Object adTemplate = adTemplateField.get(adTarget);
            if (adTemplate == null) {
                Class<?> superClass = fullScreenAdClass.getSuperclass();
                if (superClass != null) {
                    adTemplateField = superClass.getDeclaredField(AD_TEMPLATE_FIELD);
                    adTemplateField.setAccessible(true);
                    adTemplate = adTemplateField.get(adTarget);
                }
            }
            if (adTemplate != null) {
                // The field value is converted with toString and then parsed. A string that is not
                // a JSON object throws JSONException, which the catch turns into null.
                Object json = ReflectUtils.getFieldValue(adTemplate, ORIGIN_JSON_FIELD);
                if (json != null) {
                    adTemplateJson = new JSONObject(json.toString());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return adTemplateJson;
    }

    /**
     * Reads mAdTemplate only from the direct superclass. This covers objects whose runtime class
     * does not declare the field. Only Exception is caught here, so Errors propagate to the
     * caller.
     */
    public static JSONObject getSuperAdTemplateJson(Object adTarget) {
        JSONObject adTemplateJson = null;
        try {
            Class<?> baseFullAdClass = adTarget.getClass().getSuperclass();
            if (baseFullAdClass != null) {
                Field adTemplateField = baseFullAdClass.getDeclaredField(AD_TEMPLATE_FIELD);
                adTemplateField.setAccessible(true);
                Object adTemplate = adTemplateField.get(adTarget);
                if (adTemplate != null) {
                    Object json = ReflectUtils.getFieldValue(adTemplate, ORIGIN_JSON_FIELD);
                    if (json != null) {
                        adTemplateJson = new JSONObject(json.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adTemplateJson;
    }

    public static boolean isH5Ad(JSONObject adJson) {
        if (adJson == null) {
            return false;
        }

        try {
            boolean isH5Ad = false;

            if (adJson.has("adInfo")) {
                JSONArray array = adJson.optJSONArray("adInfo");
                if (array != null && array.length() > 0) {
                    JSONObject object = array.optJSONObject(0);
                    if (object.has("adBaseInfo")) {
                        JSONObject adBaseInfo = object.optJSONObject("adBaseInfo");
                        String appName = adBaseInfo.optString("appName");
                        // optInt returns 0 for a missing key. A missing adOperationType therefore
                        // counts as "not 2", and a missing appId counts as 0.
                        int adOperationType = adBaseInfo.optInt("adOperationType");
                        int appId = adBaseInfo.optInt("appId");

                        if (adOperationType != 2) {
                            // 2为 h5 落地页的广告
                            isH5Ad = false;
                        } else {
                            if (object.has("adConversionInfo")) {
                                JSONObject adConversionInfo = object.optJSONObject("adConversionInfo");
                                if (adConversionInfo != null && adConversionInfo.has("h5Url")) {
                                    String h5Url = adConversionInfo.optString("h5Url");
                                    if (!TextUtils.isEmpty(h5Url)) {
                                        // All four conditions must hold: adOperationType 2, a
                                        // non-empty h5Url, an empty appName and appId 0. For
                                        // example, type 2 with an h5Url, appName "" and appId 0
                                        // gives true, while the same ad with appId 123 gives
                                        // false.
                                        isH5Ad = TextUtils.isEmpty(appName) && appId == 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return isH5Ad;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Null elements are skipped. JSONObject and String elements are added as they are, and b_2
     * elements are added through toJson. Any other type throws, which stops the loop but keeps
     * what was already added. For example, [obj, "a", 5, "b"] yields [obj, "a"].
     */
    public static <T> JSONArray toJsonArray(List<T> list) {
        JSONArray jsonArray = new JSONArray();
        if (list != null && !list.isEmpty()) {
            try {
                for (T t : list) {
                    if (t != null) {
                        if (t instanceof JSONObject) {
                            jsonArray.put(t);
                        } else if (t instanceof b_2) {
                            b_2 obj = (b_2) t;
                            jsonArray.put(obj.toJson());
                        } else if (t instanceof String) {
                            jsonArray.put(t);
                        } else {
                            throw new IllegalArgumentException("<T> now suppprt type: " + t.getClass().getName());
                        }
                    }
                }
            } catch (Throwable e) {
                // The caught throwable is passed to ServiceProvider.reportSdkCaughtException
                // rather than rethrown, and the partly filled array is still returned.
                ServiceProvider.reportSdkCaughtException(e);
            }
        }

        return jsonArray;
    }
}
