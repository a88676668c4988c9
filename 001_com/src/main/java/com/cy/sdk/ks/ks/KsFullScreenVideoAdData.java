/*
 * Wraps a KsFullScreenVideoAd as ad material. Like the other Ks material classes, it fills adJson
 * in the constructor and reports success or failure. The JSON lookup makes two reflective
 * attempts: first on the ad's own class, then directly on its superclass. getEcpm reads the ecpm
 * in that JSON and falls back to the SDK object's value.
 */
package com.cy.sdk.ks.ks;

import com.cy.common.base.adupload.AdMaUtils;
import com.cy.common.base.adupload.bean.AdUploadTechTrace;
import com.cy.common.base.creative.IAdEntity;
import com.kwad.sdk.api.KsFullScreenVideoAd;

import org.json.JSONArray;
import org.json.JSONObject;

public class KsFullScreenVideoAdData extends AbsKSAdMaterial {

    public static final String AD_TEMPLATE_FIELD = "mAdTemplate";
    public static final String AD_RESULT_DATA_FIELD = "mAdResultData";

    public KsFullScreenVideoAd fullScreenVideoAd;

    /**
     * The ad object is assigned before getAdTemplateJson so the reflective lookup has a target.
     */
    public KsFullScreenVideoAdData(KsFullScreenVideoAd fullScreenVideoAd, IAdEntity adEntity) {
        super(adEntity);
        this.fullScreenVideoAd = fullScreenVideoAd;

        AdUploadTechTrace.Companion.reportTryGetAdMaterial(adEntity);

        JSONObject adTemplateJson = getAdTemplateJson();

        if (adTemplateJson != null) {
            adJson = adTemplateJson;

            AdUploadTechTrace.Companion.reportGetAdMaterialSuc(this);
        } else {
            reportMaterialFailed("KsFullScreenVideoAdData\u7d20\u6750\u83b7\u53d6\u5931\u8d25");
        }
    }

    @Override
    public int getEcpm() {
        if (!AdMaUtils.isEmpty(adJson)) {
            JSONArray adInfoList = adJson.optJSONArray("adInfo");
            // When adInfo is an array its first element is used; otherwise adInfo is read as a
            // single object.
            JSONObject adInfo = adInfoList != null ? adInfoList.optJSONObject(0) : adJson.optJSONObject("adInfo");
            if (!AdMaUtils.isEmpty(adInfo)) {
                JSONObject adBaseInfo = adInfo.optJSONObject("adBaseInfo");
                if (!AdMaUtils.isEmpty(adBaseInfo)) {
                    return adBaseInfo.optInt("ecpm");
                }
            }
        }

        // The SDK value is used only when the JSON path is missing, and it is kept in the ecpm
        // field.
        if (fullScreenVideoAd != null) {
            ecpm = fullScreenVideoAd.getECPM();
        }

        return ecpm;
    }

    @Override
    public int getMaterialType() {
        // Full-screen and reward video materials both report the fixed type 5.
        return 5;
    }

    public JSONObject getAdTemplateJson() {
        JSONObject adTemplateJson = null;
        if (fullScreenVideoAd != null) {
            adTemplateJson = KsAdDataUtils.getAdTemplateJson(fullScreenVideoAd, adEntity);
            // AdMaUtils.isEmpty is used instead of a null check, so an empty result also triggers
            // the second attempt. getSuperAdTemplateJson reads the superclass field directly,
            // which covers the case where the first call fails because the runtime class does not
            // declare mAdTemplate.
            if (AdMaUtils.isEmpty(adTemplateJson)) {
                adTemplateJson = KsAdDataUtils.getSuperAdTemplateJson(fullScreenVideoAd);
            }
        }
        return adTemplateJson;
    }
}
