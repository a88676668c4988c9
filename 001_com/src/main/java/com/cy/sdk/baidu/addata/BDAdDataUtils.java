/*
 * Pulls the ad JSON out of Baidu SDK objects by reflection. collectSdkObjects picks the non-null
 * fields whose type sits directly in the SDK's internal package. findAdJson scans an object's
 * field values for the first JSONObject that has "curl" and strips the EXCLUDED_KEYS from it. The
 * subclass parsers call these two in that order, and the other methods are small checks on the
 * material.
 */
package com.cy.sdk.baidu.addata;

import android.text.TextUtils;

import com.cy.common.base.adupload.ReflectUtils;
import com.cy.common.base.creative.IAdEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BDAdDataUtils {

    public static final String BAIDU_INTERNAL_PACKAGE = "com.baidu.mobads.sdk.internal";

    /**
     * 46 is the char code of '.'.
     */
    public static final char DOT = 46;

    public static final int BUFFER_SIZE = 4 * 1024;

    /**
     * 从对象的字段值中查找含 curl 的广告 JSON，并移除 EXCLUDED_KEYS 中的字段
     */
    public static JSONObject findAdJson(Object adObject, IAdEntity entity) {
        if (adObject == null) {
            return null;
        }
        try {
            List<Object> objects = ReflectUtils.getFieldValues(adObject, null);
            if (objects != null && !objects.isEmpty()) {
                for (Object item : objects) {
                    if (item instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) item;
                        if (jsonObject.has("curl")) {
                            // The keys are removed in place from the JSONObject instance that
                            // ReflectUtils returned.
                            for (String excludeKey : EXCLUDED_KEYS) {
                                if (jsonObject.has(excludeKey)) {
                                    jsonObject.remove(excludeKey);
                                }
                            }
                            return jsonObject;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public static List<Object> collectSdkObjects(Object adObject) {
        List<Object> sdkObjects = new ArrayList<>();
        try {
            Field[] fields = adObject.getClass().getDeclaredFields();
            for (Field field : fields) {
                String fieldTypeName = field.getType().getName();
                int dotCount = countChar(fieldTypeName, DOT);
                // Five dots means the type name is the package plus exactly one class name. For
                // example, com.baidu.mobads.sdk.internal.Foo has 5 dots, while a class in a
                // subpackage has more. Only fields declared by the object's own class are checked,
                // not inherited ones.
                if (fieldTypeName.startsWith(BAIDU_INTERNAL_PACKAGE) && dotCount == 5) {
                    try {
                        field.setAccessible(true);
                        if (field.get(adObject) != null) {
                            sdkObjects.add(field.get(adObject));
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sdkObjects;
    }

    /**
     * Keys that findAdJson removes from the found material before it is returned.
     */
    public static final String[] EXCLUDED_KEYS = new String[]{"cloud_control", "ad_html", "st_op", "monitors", "dl_dialog"};

    /**
     * 计算字符串中指定字符的出现次数。
     *
     * @param str     要检查的字符串
     * @param target  目标字符
     * @return 该字符在字符串中出现的次数
     */
    public static int countChar(String str, char target) {
        // Returns 0 for a null or empty string.
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == target) {
                count++;
            }
        }
        return count;
    }

    /**
     * 检查 act 是否为 1 且包名为空。
     *
     * @param jsonObject 包含广告数据的JSONObject
     * @return act 为 1 且无包名时返回true，否则返回false
     */
    public static boolean isActWithoutPackage(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        // optInt returns 0 for a missing key, so material without an "act" key never counts as act
        // 1.
        int act = jsonObject.optInt("act");
        String pk = jsonObject.optString("pk");
        return act == 1 && TextUtils.isEmpty(pk);
    }

    // 检查字符串是否为数字
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        // Accepts an optional minus sign, then digits, then an optional decimal part: "-12" and
        // "3.5" pass, while "1e3" and "" fail. A decimal such as "3.5" then fails Integer.parseInt
        // in the getEcpm callers.
        return str.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Maps act codes to readable names; any other code gives "UNKNOWN".
     */
    public static String getActionName(int act) {
        switch (act) {
            case 1:
                return "LANDING_PAGE";
            case 2:
                return "APP_DOWNLOAD";
            case 3:
                return "DEEP_LINK";
            case 512:
                return "OPEN_WEB_APP";
            default:
                return "UNKNOWN";
        }
    }

}
