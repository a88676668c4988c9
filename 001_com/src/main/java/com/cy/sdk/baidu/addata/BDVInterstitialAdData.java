/*
 * Reads material for Baidu express interstitial ads. Reflection reads the
 * mNativeInterstitialAdProd field, collectSdkObjects gathers its fields typed in the SDK's
 * internal package, and findAdJson is tried on each until one yields JSON with "curl". The
 * constructor stores a non-null result as materialJson and reports success. Here a missing field
 * returns null with no failure report, while the other failures are reported with a cause.
 */
package com.cy.sdk.baidu.addata;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.cy.common.base.adupload.AdMaUtils;
import com.cy.common.base.adupload.ReflectUtils;
import com.cy.common.base.adupload.bean.AdUploadTechTrace;
import com.cy.common.base.creative.IAdEntity;
import com.cy.library.logger.ADLog;

import java.util.List;

import org.json.JSONObject;

public class BDVInterstitialAdData extends AbsBDAdMaterial {

    public static final String NATIVE_INTERSTITIAL_PROD_FIELD = "mNativeInterstitialAdProd";

    /**
     * Stays -1; this class has no getAct to update it.
     */
    public int act = -1;

    public boolean flag = false;

    public ExpressInterstitialAd interstitialAd;

    public BDVInterstitialAdData(ExpressInterstitialAd interstitialAd, IAdEntity entity) {
        super(entity);
        this.interstitialAd = interstitialAd;
        AdUploadTechTrace.Companion.reportTryGetAdMaterial(entity);
        JSONObject jsonObject = parseMaterial(interstitialAd);
        if (jsonObject != null) {
            this.materialJson = jsonObject;
            AdUploadTechTrace.Companion.reportGetAdMaterialSuc(this);
        }
    }

    @Override
    public int getEcpm() {
        // The earlier ecpm is kept when the level is not a valid int.
        if (interstitialAd != null && BDAdDataUtils.isNumeric(interstitialAd.getECPMLevel())) {
            try {
                ecpm = Integer.parseInt(interstitialAd.getECPMLevel());
            } catch (NumberFormatException ignored) {
            }
        }
        return ecpm;
    }

    @Override
    public int getAdFormat() {
        // Format code 4 marks interstitial ads.
        return 4;
    }

    public JSONObject parseMaterial(ExpressInterstitialAd interstitialAd) {
        Object adInstance = ReflectUtils.getFieldValue(interstitialAd, NATIVE_INTERSTITIAL_PROD_FIELD);
        // This early return sends no failure report, so only the constructor's attempt report
        // records the try.
        if (adInstance == null) {
            return null;
        }
        JSONObject jsonObject = null;

        String cause = "BDSplashAd素材获取失败";
        try {
            List<Object> contents = BDAdDataUtils.collectSdkObjects(adInstance);
            // An empty list gets its own cause; items that all fail to yield JSON keep the generic
            // cause.
            if (!contents.isEmpty()) {
                for (Object item : contents) {
                    jsonObject = BDAdDataUtils.findAdJson(item, adEntity);
                    if (jsonObject != null) {
                        break;
                    }
                }
            } else {
                cause = "BDSplashAd素材获取失败:广告对象获取失败";
            }
        } catch (Throwable e) {
            // The stack trace is printed and also folded into the reported cause.
            e.printStackTrace();
            cause = "BDSplashAd素材获取失败:" + ADLog.Companion.getStackTraceString(e.getMessage());
        }
        // A JSON that AdMaUtils.isEmpty judges empty is reported as a failure yet still returned,
        // and the constructor stores any non-null result.
        if (AdMaUtils.isEmpty(jsonObject)) {
            reportMaterialFailure(cause);
        }
        return jsonObject;
    }
}
