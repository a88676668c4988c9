/*
 * Wraps a KsInterstitialAd as ad material. The constructor reflects the ad's raw JSON into adJson,
 * and the inherited getters read title, URLs and package name from it. Success or failure is
 * reported through AdUploadTechTrace. getEcpm prefers the JSON value and otherwise asks the SDK
 * object.
 */
package com.cy.sdk.ks.ks;

import com.cy.common.base.adupload.AdMaUtils;
import com.cy.common.base.adupload.bean.AdUploadTechTrace;
import com.cy.common.base.creative.IAdEntity;
import com.kwad.sdk.api.KsInterstitialAd;

import org.json.JSONArray;
import org.json.JSONObject;

public class KsInterstitialAdData extends AbsKSAdMaterial {

    public KsInterstitialAd interstitialAd;

    public static final String AD_TEMPLATE_FIELD = "mAdTemplate";
    public static final String AD_RESULT_DATA_FIELD = "mAdResultData";

    /**
     * The constructor does all the extraction work, so adJson stays unset whenever
     * reportMaterialFailed is called.
     */
    public KsInterstitialAdData(KsInterstitialAd interstitialAd, IAdEntity adEntity) {
        super(adEntity);
        this.interstitialAd = interstitialAd;

        AdUploadTechTrace.Companion.reportTryGetAdMaterial(adEntity);

        JSONObject adTemplateJson = getAdTemplateJson();

        if (adTemplateJson != null) {
            adJson = adTemplateJson;

            AdUploadTechTrace.Companion.reportGetAdMaterialSuc(this);
        } else {
            reportMaterialFailed("KsInterstitialAdData\u7d20\u6750\u83b7\u53d6\u5931\u8d25");
        }
    }

    @Override
    public int getEcpm() {
        if (!AdMaUtils.isEmpty(adJson)) {
            JSONArray adInfoList = adJson.optJSONArray("adInfo");
            // An "adInfo" array is read at index 0, and an "adInfo" object is used directly. Any
            // other shape skips to the SDK fallback.
            JSONObject adInfo = adInfoList != null ? adInfoList.optJSONObject(0) : adJson.optJSONObject("adInfo");
            if (!AdMaUtils.isEmpty(adInfo)) {
                JSONObject adBaseInfo = adInfo.optJSONObject("adBaseInfo");
                if (!AdMaUtils.isEmpty(adBaseInfo)) {
                    // optInt gives 0 when adBaseInfo exists but has no ecpm, and that 0 is
                    // returned as is.
                    return adBaseInfo.optInt("ecpm");
                }
            }
        }

        // The fallback value is also written to the inherited ecpm field.
        if (interstitialAd != null) {
            ecpm = interstitialAd.getECPM();
        }

        return ecpm;
    }

    @Override
    public int getMaterialType() {
        // Interstitial is the only material here that reports type 4.
        return 4;
    }

    /**
     * Returns null for a null interstitialAd, which makes the constructor report failure.
     */
    public JSONObject getAdTemplateJson() {
        if (interstitialAd != null) {
            return KsAdDataUtils.getAdTemplateJson(interstitialAd, adEntity);
        }
        return null;
    }
}
