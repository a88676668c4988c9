/*
 * Wraps a KsDrawAd as ad material. The constructor pulls the ad's raw JSON through KsAdDataUtils,
 * stores it in adJson for the inherited getters, and reports the result through AdUploadTechTrace.
 * getEcpm prefers the ecpm in that JSON and falls back to the SDK object.
 */
package com.cy.sdk.ks.ks;

import com.cy.common.base.adupload.AdMaUtils;
import com.cy.common.base.adupload.bean.AdUploadTechTrace;
import com.cy.common.base.creative.IAdEntity;
import com.kwad.sdk.api.KsDrawAd;

import org.json.JSONArray;
import org.json.JSONObject;

public class KsDrawAdData extends AbsKSAdMaterial {

    public KsDrawAd drawAd;

    /**
     * drawAd must be assigned before getAdTemplateJson runs. Otherwise that method returns null
     * and the failure report is sent.
     */
    public KsDrawAdData(KsDrawAd drawAd, IAdEntity adEntity) {
        super(adEntity);
        this.drawAd = drawAd;

        AdUploadTechTrace.Companion.reportTryGetAdMaterial(adEntity);

        JSONObject adTemplateJson = getAdTemplateJson();

        if (adTemplateJson != null) {
            adJson = adTemplateJson;

            AdUploadTechTrace.Companion.reportGetAdMaterialSuc(this);
        } else {
            reportMaterialFailed("KsDrawAdData\u7d20\u6750\u83b7\u53d6\u5931\u8d25");
        }
    }

    @Override
    public int getEcpm() {
        // Reads adInfo[0].adBaseInfo.ecpm, and also accepts "adInfo" given as an object. Once
        // adBaseInfo is found, optInt's result is returned even when ecpm is missing, which gives
        // 0 rather than the SDK value.
        if (!AdMaUtils.isEmpty(adJson)) {
            JSONArray adInfoList = adJson.optJSONArray("adInfo");
            JSONObject adInfo = adInfoList != null ? adInfoList.optJSONObject(0) : adJson.optJSONObject("adInfo");
            if (!AdMaUtils.isEmpty(adInfo)) {
                JSONObject adBaseInfo = adInfo.optJSONObject("adBaseInfo");
                if (!AdMaUtils.isEmpty(adBaseInfo)) {
                    return adBaseInfo.optInt("ecpm");
                }
            }
        }

        // This fallback also stores the SDK's value in the ecpm field.
        if (drawAd != null) {
            ecpm = drawAd.getECPM();
        }

        return ecpm;
    }

    @Override
    public int getMaterialType() {
        // Draw, feed and native materials all report the fixed type 3.
        return 3;
    }

    public JSONObject getAdTemplateJson() {
        if (drawAd != null) {
            return KsAdDataUtils.getAdTemplateJson(drawAd, adEntity);
        }
        return null;
    }
}
