/*
 * Reads material for Baidu splash ads. Reflection reads the SplashAd's mAdProd field,
 * collectSdkObjects gathers that object's fields typed in the SDK's internal package, and
 * findAdJson is tried on each until one yields JSON with "curl". The constructor stores a non-null
 * result as materialJson and reports success, and parseMaterial reports each failure with a cause.
 */
package com.cy.sdk.baidu.addata;

import com.baidu.mobads.sdk.api.SplashAd;
import com.cy.common.base.adupload.AdMaUtils;
import com.cy.common.base.adupload.ReflectUtils;
import com.cy.common.base.adupload.bean.AdUploadTechTrace;
import com.cy.common.base.creative.IAdEntity;
import com.cy.library.logger.ADLog;

import java.util.List;

import org.json.JSONObject;

public class BDSplashAdData extends AbsBDAdMaterial {

    // 开屏广告内部对象名 通过“入口：SplashAd对象” 获取 mAdProd 对象，然后通过此对象获取完整广告数据JSON 对象
    public static final String AD_PROD_FIELD = "mAdProd";

    /**
     * Stays -1 until getAct finds an "act" key.
     */
    public int act = -1;

    public boolean flag = false;

    public SplashAd splashAd;


    public BDSplashAdData(SplashAd splashAd, IAdEntity entity) {
        super(entity);
        this.splashAd = splashAd;
        AdUploadTechTrace.Companion.reportTryGetAdMaterial(entity);
        JSONObject jsonObject = parseMaterial(splashAd);
        if (jsonObject != null) {
            this.materialJson = jsonObject;
            AdUploadTechTrace.Companion.reportGetAdMaterialSuc(this);
        }
    }

    /**
     * 获取物料act
     */
    public int getAct() {
        // The key is checked first so that a missing act keeps -1 instead of optInt's default of
        // 0.
        if (materialJson != null && materialJson.has("act")) {
            act = materialJson.optInt("act");
        }
        return act;
    }

    @Override
    public int getEcpm() {
        // The earlier ecpm is kept when the level is not a valid int.
        if (splashAd != null && BDAdDataUtils.isNumeric(splashAd.getECPMLevel())) {
            try {
                ecpm = Integer.parseInt(splashAd.getECPMLevel());
            } catch (NumberFormatException ignored) {
            }
        }
        return ecpm;
    }

    @Override
    public int getAdFormat() {
        // Format code 1 marks splash ads.
        return 1;
    }

    public JSONObject parseMaterial(SplashAd splashAd) {
        Object adApp = ReflectUtils.getFieldValue(splashAd, AD_PROD_FIELD);
        // A missing mAdProd is reported here and returns early, so only one failure report is
        // sent.
        if (adApp == null) {
            reportMaterialFailure("BDSplashAd素材获取失败:SPLASH_DH_OBJ_NAME对象找不到");
            return null;
        }
        JSONObject jsonObject = null;
        String cause = "BDSplashAd素材获取失败";
        try {
            List<Object> contents = BDAdDataUtils.collectSdkObjects(adApp);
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
