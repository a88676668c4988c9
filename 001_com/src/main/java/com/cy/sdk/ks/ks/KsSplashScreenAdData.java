/*
 * Wraps a KsSplashScreenAd as ad material. The constructor pulls the ad's raw JSON through
 * KsAdDataUtils into adJson, which the inherited getters read, and it reports the attempt and its
 * outcome through AdUploadTechTrace. getEcpm reads the JSON first and calls the SDK object only
 * when the JSON has no adBaseInfo.
 */
package com.cy.sdk.ks.ks;

import com.cy.common.base.adupload.AdMaUtils;
import com.cy.common.base.adupload.bean.AdUploadTechTrace;
import com.cy.common.base.creative.IAdEntity;
import com.kwad.sdk.api.KsSplashScreenAd;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快手开屏素材
 */
public class KsSplashScreenAdData extends AbsKSAdMaterial {

    public KsSplashScreenAd splashScreenAd;

    /**
     * The failure message passed to reportMaterialFailed names this class, so failed reports can
     * be told apart by class.
     */
    public KsSplashScreenAdData(KsSplashScreenAd splashScreenAd, IAdEntity adEntity) {
        super(adEntity);
        this.splashScreenAd = splashScreenAd;

        AdUploadTechTrace.Companion.reportTryGetAdMaterial(adEntity);

        JSONObject adTemplateJson = getAdTemplateJson();

        if (adTemplateJson != null) {
            adJson = adTemplateJson;

            AdUploadTechTrace.Companion.reportGetAdMaterialSuc(this);
        } else {
            reportMaterialFailed("KsSplashScreenAdData\u7d20\u6750\u83b7\u53d6\u5931\u8d25");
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
                    // For example, adBaseInfo {"ecpm":300} returns 300, and adBaseInfo {} returns
                    // 0 without consulting the SDK.
                    return adBaseInfo.optInt("ecpm");
                }
            }
        }

        // The fallback stores the SDK value in the ecpm field before returning it.
        if (splashScreenAd != null) {
            ecpm = splashScreenAd.getECPM();
        }

        return ecpm;
    }

    @Override
    public int getMaterialType() {
        // Splash is the only material here that reports type 1.
        return 1;
    }

    /**
     * Returns null for a null splashScreenAd, which makes the constructor take its failure branch.
     */
    public JSONObject getAdTemplateJson() {
        if (splashScreenAd != null) {
            return KsAdDataUtils.getAdTemplateJson(splashScreenAd, adEntity);
        }
        return null;
    }
}
