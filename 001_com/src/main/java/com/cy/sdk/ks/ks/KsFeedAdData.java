/*
 * Wraps a KsFeedAd as ad material. The constructor extracts the ad's raw JSON by reflection into
 * adJson, which the inherited getters read. It reports the attempt and its outcome through
 * AdUploadTechTrace. getEcpm reads the JSON first and asks the KsFeedAd only when that path is
 * absent.
 */
package com.cy.sdk.ks.ks;

import com.cy.common.base.adupload.AdMaUtils;
import com.cy.common.base.adupload.bean.AdUploadTechTrace;
import com.cy.common.base.creative.IAdEntity;
import com.kwad.sdk.api.KsFeedAd;

import org.json.JSONArray;
import org.json.JSONObject;

public class KsFeedAdData extends AbsKSAdMaterial {

    public static final String AD_TEMPLATE_FIELD = "mAdTemplate";
    public static final String AD_RESULT_DATA_FIELD = "mAdResultData";

    public KsFeedAd feedAd;

    /**
     * Reporting follows a fixed order: reportTryGetAdMaterial runs before extraction, then exactly
     * one of reportGetAdMaterialSuc(this) or reportMaterialFailed runs.
     */
    public KsFeedAdData(KsFeedAd feedAd, IAdEntity adEntity) {
        super(adEntity);
        this.feedAd = feedAd;

        AdUploadTechTrace.Companion.reportTryGetAdMaterial(adEntity);

        JSONObject adTemplateJson = getAdTemplateJson();

        if (adTemplateJson != null) {
            adJson = adTemplateJson;

            AdUploadTechTrace.Companion.reportGetAdMaterialSuc(this);
        } else {
            reportMaterialFailed("KsFeedAdData\u7d20\u6750\u83b7\u53d6\u5931\u8d25");
        }
    }

    @Override
    public int getEcpm() {
        if (!AdMaUtils.isEmpty(adJson)) {
            JSONArray adInfoList = adJson.optJSONArray("adInfo");
            // For example, {"adInfo":[{"adBaseInfo":{"ecpm":150}}]} returns 150 without calling
            // feedAd.
            JSONObject adInfo = adInfoList != null ? adInfoList.optJSONObject(0) : adJson.optJSONObject("adInfo");
            if (!AdMaUtils.isEmpty(adInfo)) {
                JSONObject adBaseInfo = adInfo.optJSONObject("adBaseInfo");
                if (!AdMaUtils.isEmpty(adBaseInfo)) {
                    return adBaseInfo.optInt("ecpm");
                }
            }
        }

        // Reached when adJson is empty or lacks adInfo or adBaseInfo. The SDK value is stored in
        // the ecpm field.
        if (feedAd != null) {
            ecpm = feedAd.getECPM();
        }

        return ecpm;
    }

    @Override
    public int getMaterialType() {
        return 3;
    }

    /**
     * Returns null for a null feedAd, which makes the constructor take its failure branch.
     */
    public JSONObject getAdTemplateJson() {
        if (feedAd != null) {
            return KsAdDataUtils.getAdTemplateJson(feedAd, adEntity);
        }
        return null;
    }
}
