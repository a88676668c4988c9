/*
 * Wraps a KsNativeAd as ad material. The constructor pulls the ad's raw JSON through reflection
 * into adJson and reports the attempt and its outcome through AdUploadTechTrace. getEcpm reads
 * ecpm from adInfo's adBaseInfo in that JSON and falls back to nativeAd.getECPM() when the path is
 * absent.
 */
package com.cy.sdk.ks.ks;

import com.cy.common.base.adupload.AdMaUtils;
import com.cy.common.base.adupload.bean.AdUploadTechTrace;
import com.cy.common.base.creative.IAdEntity;
import com.kwad.sdk.api.KsNativeAd;

import org.json.JSONArray;
import org.json.JSONObject;

public class KsNativeAdData extends AbsKSAdMaterial {

    public static final String AD_TEMPLATE_FIELD = "mAdTemplate";

    public KsNativeAd nativeAd;

    /**
     * nativeAd is set first because getAdTemplateJson reads it. A null nativeAd leads to the
     * failure report and leaves adJson unset.
     */
    public KsNativeAdData(KsNativeAd nativeAd, IAdEntity adEntity) {
        super(adEntity);
        this.nativeAd = nativeAd;

        AdUploadTechTrace.Companion.reportTryGetAdMaterial(adEntity);

        JSONObject adTemplateJson = getAdTemplateJson();

        if (adTemplateJson != null) {
            adJson = adTemplateJson;

            AdUploadTechTrace.Companion.reportGetAdMaterialSuc(this);
        } else {
            reportMaterialFailed("KsNativeAdData\u7d20\u6750\u83b7\u53d6\u5931\u8d25");
        }
    }

    @Override
    public int getEcpm() {
        if (!AdMaUtils.isEmpty(adJson)) {
            JSONArray adInfoList = adJson.optJSONArray("adInfo");
            // For example, {"adInfo":{"adBaseInfo":{"ecpm":80}}} gives 80 through the object
            // branch, because optJSONArray returns null there.
            JSONObject adInfo = adInfoList != null ? adInfoList.optJSONObject(0) : adJson.optJSONObject("adInfo");
            if (!AdMaUtils.isEmpty(adInfo)) {
                JSONObject adBaseInfo = adInfo.optJSONObject("adBaseInfo");
                if (!AdMaUtils.isEmpty(adBaseInfo)) {
                    return adBaseInfo.optInt("ecpm");
                }
            }
        }

        // Used only when the JSON lacks the path. The SDK value is also kept in the ecpm field.
        if (nativeAd != null) {
            ecpm = nativeAd.getECPM();
        }

        return ecpm;
    }

    @Override
    public int getMaterialType() {
        // Shares the fixed type 3 with the draw and feed materials.
        return 3;
    }

    public JSONObject getAdTemplateJson() {
        if (nativeAd != null) {
            return KsAdDataUtils.getAdTemplateJson(nativeAd, adEntity);
        }
        return null;
    }
}
