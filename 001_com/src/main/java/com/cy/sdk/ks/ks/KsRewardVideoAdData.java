/*
 * Wraps a KsRewardVideoAd as ad material. The constructor extracts the ad's raw JSON by reflection
 * into adJson for the inherited getters, then reports success or failure through
 * AdUploadTechTrace. getEcpm prefers the JSON's ecpm and otherwise asks the SDK object. Only the
 * ad's own class is searched, with the superclass tried just when the field there holds null.
 */
package com.cy.sdk.ks.ks;

import com.cy.common.base.adupload.AdMaUtils;
import com.cy.common.base.adupload.bean.AdUploadTechTrace;
import com.cy.common.base.creative.IAdEntity;
import com.kwad.sdk.api.KsRewardVideoAd;

import org.json.JSONArray;
import org.json.JSONObject;

public class KsRewardVideoAdData extends AbsKSAdMaterial {

    public static final String AD_TEMPLATE_FIELD = "mAdTemplate";
    public static final String AD_RESULT_DATA_FIELD = "mAdResultData";

    public KsRewardVideoAd rewardVideoAd;

    /**
     * Assigning rewardVideoAd before the lookup matters, because getAdTemplateJson returns null
     * without it.
     */
    public KsRewardVideoAdData(KsRewardVideoAd rewardVideoAd, IAdEntity adEntity) {
        super(adEntity);
        this.rewardVideoAd = rewardVideoAd;

        AdUploadTechTrace.Companion.reportTryGetAdMaterial(adEntity);

        JSONObject adTemplateJson = getAdTemplateJson();

        if (adTemplateJson != null) {
            adJson = adTemplateJson;

            AdUploadTechTrace.Companion.reportGetAdMaterialSuc(this);
        } else {
            reportMaterialFailed("KsRewardVideoAdData\u7d20\u6750\u83b7\u53d6\u5931\u8d25");
        }
    }

    @Override
    public int getEcpm() {
        if (!AdMaUtils.isEmpty(adJson)) {
            JSONArray adInfoList = adJson.optJSONArray("adInfo");
            // The first element of an "adInfo" array is used, or "adInfo" itself when it is an
            // object.
            JSONObject adInfo = adInfoList != null ? adInfoList.optJSONObject(0) : adJson.optJSONObject("adInfo");
            if (!AdMaUtils.isEmpty(adInfo)) {
                JSONObject adBaseInfo = adInfo.optJSONObject("adBaseInfo");
                // Returns optInt's result even when ecpm is missing, which gives 0 without falling
                // back to the SDK.
                if (!AdMaUtils.isEmpty(adBaseInfo)) {
                    return adBaseInfo.optInt("ecpm");
                }
            }
        }

        // The SDK value is written to the ecpm field and returned.
        if (rewardVideoAd != null) {
            ecpm = rewardVideoAd.getECPM();
        }

        return ecpm;
    }

    @Override
    public int getMaterialType() {
        // Reports the fixed type 5, the same as full-screen video.
        return 5;
    }

    /**
     * Unlike the full-screen class, no direct superclass attempt is made when the first lookup
     * fails.
     */
    public JSONObject getAdTemplateJson() {
        if (rewardVideoAd != null) {
            return KsAdDataUtils.getAdTemplateJson(rewardVideoAd, adEntity);
        }
        return null;
    }
}
