/*
 * Reads material for Baidu reward-video ads. Reflection reads the RewardVideoAd's mAdProd field,
 * and collectSdkObjects gathers that object's fields typed in the SDK's internal package.
 * findAdJson is then tried on each of them until one yields JSON with "curl". The constructor
 * stores a non-null result in materialJson and reports success, and parseMaterial reports each
 * failure with its cause.
 */
package com.cy.sdk.baidu.addata;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.cy.common.base.adupload.AdMaUtils;
import com.cy.common.base.adupload.ReflectUtils;
import com.cy.common.base.adupload.bean.AdUploadTechTrace;
import com.cy.common.base.creative.IAdEntity;
import com.cy.library.logger.ADLog;

import java.util.List;

import org.json.JSONObject;

public class BDRewardAdData extends AbsBDAdMaterial {

    // 激励视频广告内部对象名 通过“入口：RewardVideoAd对象” 获取 mAdProd 对象，然后通过此对象获取完整广告数据JSON 对象
    public static final String AD_PROD_FIELD = "mAdProd";

    /**
     * Stays -1 until getAct finds an "act" key.
     */
    public int act = -1;

    public boolean flag = false;

    public RewardVideoAd rewardAd;


    public BDRewardAdData(RewardVideoAd rewardAd, IAdEntity entity) {
        super(entity);
        this.rewardAd = rewardAd;
        AdUploadTechTrace.Companion.reportTryGetAdMaterial(entity);
        JSONObject jsonObject = parseMaterial(rewardAd);
        if (jsonObject != null) {
            this.materialJson = jsonObject;
            AdUploadTechTrace.Companion.reportGetAdMaterialSuc(this);
        }
    }

    @Override
    public int getEcpm() {
        // The earlier ecpm is kept when the level is not a valid int.
        if (rewardAd != null && BDAdDataUtils.isNumeric(rewardAd.getECPMLevel())) {
            try {
                ecpm = Integer.parseInt(rewardAd.getECPMLevel());
            } catch (NumberFormatException ignored) {
            }
        }
        return ecpm;
    }

    @Override
    public int getAdFormat() {
        // Format code 5 marks reward-video ads.
        return 5;
    }

    /**
     * 获取物料act
     */
    public int getAct() {
        if (materialJson != null && materialJson.has("act")) {
            act = materialJson.optInt("act");
        }
        return act;
    }

    public JSONObject parseMaterial(RewardVideoAd rewardAd) {
        Object adApp = ReflectUtils.getFieldValue(rewardAd, AD_PROD_FIELD);
        // A missing mAdProd is reported here and returns early, so the generic report at the end
        // is not also sent.
        if (adApp == null) {
            reportMaterialFailure("BDRewardAd素材获取失败:mAdProd字段找不到");
            return null;
        }
        JSONObject jsonObject = null;
        String cause = "BDRewardAd素材获取失败";
        try {
            List<Object> contents = BDAdDataUtils.collectSdkObjects(adApp);
            // An empty list gets its own cause; a non-empty list in which no item yields JSON
            // keeps the generic cause.
            if (!contents.isEmpty()) {
                for (Object item : contents) {
                    jsonObject = BDAdDataUtils.findAdJson(item, adEntity);
                    if (jsonObject != null) {
                        break;
                    }
                }
            } else {
                cause = "BDRewardAd素材获取失败:广告对象获取失败";
            }
        } catch (Throwable e) {
            cause = "BDRewardAd素材获取失败:" + ADLog.Companion.getStackTraceString(e.getMessage());
        }
        // A JSON that AdMaUtils.isEmpty judges empty is reported as a failure but still returned,
        // and the constructor stores any non-null result.
        if (AdMaUtils.isEmpty(jsonObject)) {
            reportMaterialFailure(cause);
        }
        return jsonObject;
    }
}
