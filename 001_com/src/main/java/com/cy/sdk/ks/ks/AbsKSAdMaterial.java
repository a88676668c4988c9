/*
 * Reads display and conversion fields of one ad from the adJson object that each subclass fills in
 * its constructor, and serves them through the AbsAdMaterial getters. Every lookup takes the first
 * element of the "adInfo" array. Title, description and package name then come from "adBaseInfo";
 * the deeplink, landing, market and download URLs come from "adConversionInfo". Several getters
 * also write what they read into inherited fields, so those fields hold whatever the last call
 * found. getType and isDownloadAd build on getDeeplinkUrl and getPackageName, and the H5 test is
 * passed to KsAdDataUtils.isH5Ad.
 */
package com.cy.sdk.ks.ks;

import android.text.TextUtils;

import com.cy.common.base.adupload.AbsAdMaterial;
import com.cy.common.base.adupload.AdMaUtils;
import com.cy.common.base.creative.IAdEntity;
import com.cy.library.logger.ADLog;
import com.kwad.sdk.api.KsAdSDK;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply getEcpm and set adJson in their constructors. When adJson is null, each getter
 * here returns the inherited field value or a fixed default instead of reading JSON.
 */
public abstract class AbsKSAdMaterial extends AbsAdMaterial {

    public AbsKSAdMaterial(IAdEntity iAdEntity) {
        super(iAdEntity);
    }

    @Override
    public String getDeeplinkUrl() {
        // Only a non-empty deeplinkUrl overwrites the field. A missing or empty value in the JSON
        // leaves any earlier value in place.
        if (adJson != null && adJson.has("adInfo")) {
            JSONArray array = adJson.optJSONArray("adInfo");
            if (array != null && array.length() > 0) {
                JSONObject object = array.optJSONObject(0);
                if (object != null) {
                    JSONObject adConvert = object.optJSONObject("adConversionInfo");
                    if (adConvert != null) {
                        String deeplinkUrl = adConvert.optString("deeplinkUrl");
                        if (!TextUtils.isEmpty(deeplinkUrl)) {
                            this.deeplinkUrl = deeplinkUrl;
                        }
                    }
                }
            }
        }

        ADLog.i("ad_test", "ks_dplink:" + deeplinkUrl);
        return deeplinkUrl;
    }

    @Override
    public String getDescription() {
        if (adJson != null && adJson.has("adInfo")) {
            JSONArray array = adJson.optJSONArray("adInfo");
            if (array != null && array.length() > 0) {
                JSONObject object = array.optJSONObject(0);
                if (object != null) {
                    // optString yields "" for a missing key, so description becomes "" whenever
                    // adBaseInfo exists but has no adDescription.
                    JSONObject adConvert = object.optJSONObject("adBaseInfo");
                    if (adConvert != null) {
                        description = adConvert.optString("adDescription");
                    }
                }
            }
        }

        ADLog.i("ad_test", "ks_desc:" + description);
        return description;
    }

    @Override
    public String getLandingUrl() {
        if (adJson != null && adJson.has("adInfo")) {
            JSONArray array = adJson.optJSONArray("adInfo");
            if (array != null && array.length() > 0) {
                JSONObject object = array.optJSONObject(0);
                if (object != null) {
                    JSONObject adConvert = object.optJSONObject("adConversionInfo");
                    if (adConvert != null) {
                        // h5Url takes priority. kwaiLandingPageUrl is read only when h5Url is
                        // empty, and if both are empty landingUrl keeps its earlier value.
                        String h5Url = adConvert.optString("h5Url");
                        if (!TextUtils.isEmpty(h5Url)) {
                            landingUrl = h5Url;
                        } else {
                            String kwaiLandingPageUrl = adConvert.optString("kwaiLandingPageUrl");
                            if (!TextUtils.isEmpty(kwaiLandingPageUrl)) {
                                landingUrl = kwaiLandingPageUrl;
                            }
                        }
                    }
                }
            }
        }

        ADLog.i("ad_test", "ks_landing_url:" + landingUrl);
        return landingUrl;
    }

    @Override
    public int getPlatform() {
        // The fixed value 4 is both stored in the platform field and returned, whatever adJson
        // holds.
        platform = 4;
        return 4;
    }

    @Override
    public String getMarketUrl() {
        // Unlike the other URL getters, nothing is stored in a field. A found value is returned
        // directly, and null is returned for a missing path or an empty string.
        if (adJson != null && adJson.has("adInfo")) {
            JSONArray array = adJson.optJSONArray("adInfo");
            if (array != null && array.length() > 0) {
                JSONObject object = array.optJSONObject(0);
                if (object != null) {
                    JSONObject adConvert = object.optJSONObject("adConversionInfo");
                    if (adConvert != null) {
                        String marketUrl = adConvert.optString("marketUrl");
                        if (!TextUtils.isEmpty(marketUrl)) {
                            return marketUrl;
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public int getType() {
        // The checks run in order: 0 when isH5Ad accepts adJson, 1 when a non-empty deeplink
        // exists, otherwise 2. A null adJson also gives 2. Calling getDeeplinkUrl here also
        // updates the deeplinkUrl field and logs it.
        if (adJson != null) {
            if (KsAdDataUtils.isH5Ad(adJson)) {
                return 0;
            } else if (!TextUtils.isEmpty(getDeeplinkUrl())) {
                return 1;
            }
        }

        return 2;
    }

    @Override
    public String getPackageName() {
        if (adJson != null && adJson.has("adInfo")) {
            JSONArray array = adJson.optJSONArray("adInfo");
            if (array != null && array.length() > 0) {
                JSONObject object = array.optJSONObject(0);
                if (object != null) {
                    JSONObject adConvert = object.optJSONObject("adBaseInfo");
                    if (adConvert != null) {
                        // A missing appPackageName becomes "", which isDownloadAd reads as "no
                        // package".
                        packageName = adConvert.optString("appPackageName");
                    }
                }
            }
        }

        ADLog.i("ad_test", "ks_package_name:" + packageName);
        return packageName;
    }

    @Override
    public String getSdkVersion() {
        // getSdkVersion and getAdSdkVersion both report the same KsAdSDK version.
        return KsAdSDK.getSDKVersion();
    }

    @Override
    public String getAdJsonString() {
        // The string is rebuilt from adJson on each call. With adJson null, the last stored string
        // is returned.
        if (adJson != null) {
            adJsonString = adJson.toString();
        }
        return adJsonString;
    }

    @Override
    public String getAdSdkVersion() {
        return KsAdSDK.getSDKVersion();
    }

    @Override
    public String getTitle() {
        if (adJson != null && adJson.has("adInfo")) {
            JSONArray array = adJson.optJSONArray("adInfo");
            if (array != null && array.length() > 0) {
                JSONObject object = array.optJSONObject(0);
                if (object != null) {
                    JSONObject adConvert = object.optJSONObject("adBaseInfo");
                    if (adConvert != null) {
                        // The title is taken from productName, not from a title key.
                        title = adConvert.optString("productName");
                    }
                }
            }
        }

        ADLog.i("ad_test", "ks_title:" + title);
        return title;
    }

    @Override
    public String getMaterialId() {
        return materialId;
    }

    @Override
    public boolean isDownloadAd() {
        // A non-empty package name alone is enough. For example, appPackageName "x.y" returns true
        // without appDownloadUrl being read.
        if (AdMaUtils.isEmpty(adJson)) return false;

        // 1.先检查包名是否存在
        if (!TextUtils.isEmpty(getPackageName())) {
            return true;
        }

        // 2.通过下载url判断
        if (adJson.has("adInfo")) {
            JSONArray array = adJson.optJSONArray("adInfo");
            if (array != null && array.length() > 0) {
                JSONObject object = array.optJSONObject(0);
                if (object != null) {
                    JSONObject adConvert = object.optJSONObject("adConversionInfo");
                    if (adConvert != null) {
                        // Once adConversionInfo exists, appDownloadUrl alone decides the result.
                        // Every missing step on the path falls through to false.
                        String download_url = adConvert.optString("appDownloadUrl");
                        return !TextUtils.isEmpty(download_url);
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean isH5Ad() {
        if (adJson != null) {
            return KsAdDataUtils.isH5Ad(adJson);
        }
        return false;
    }

    @Override
    public abstract int getEcpm();
}
