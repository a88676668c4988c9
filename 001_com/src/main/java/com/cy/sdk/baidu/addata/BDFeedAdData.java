/*
 * Reads material for Baidu feed ads. The constructor reports an attempt, reads the
 * NativeResponse's mAdInstanceInfo field by reflection and passes it to BDAdDataUtils.findAdJson.
 * A JSON that is found becomes materialJson and a success is reported. When parsing fails,
 * parseMaterial reports a cause, and the getters inherited from AbsBDAdMaterial then have no
 * material to read.
 */
package com.cy.sdk.baidu.addata;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.cy.common.base.adupload.AdMaUtils;
import com.cy.common.base.adupload.ReflectUtils;
import com.cy.common.base.adupload.bean.AdUploadTechTrace;
import com.cy.common.base.creative.IAdEntity;
import com.cy.library.logger.ADLog;

import org.json.JSONObject;

public class BDFeedAdData extends AbsBDAdMaterial {

    public static final String AD_INSTANCE_FIELD = "mAdInstanceInfo";

    /**
     * Stays -1 until getAct finds an "act" key.
     */
    public int act = -1;

    public boolean flag = false;

    public NativeResponse nativeResponse;


    public BDFeedAdData(NativeResponse nativeResponse, IAdEntity entity) {
        super(entity);
        this.nativeResponse = nativeResponse;
        AdUploadTechTrace.Companion.reportTryGetAdMaterial(entity);
        JSONObject jsonObject = parseMaterial(nativeResponse);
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
        // isNumeric accepts decimals such as "2.5", which parseInt rejects; the catch then keeps
        // the earlier ecpm.
        if (nativeResponse != null && BDAdDataUtils.isNumeric(nativeResponse.getECPMLevel())) {
            try {
                ecpm = Integer.parseInt(nativeResponse.getECPMLevel());
            } catch (NumberFormatException ignored) {
            }
        }
        return ecpm;
    }

    @Override
    public int getAdFormat() {
        // Format code 3 marks feed ads; the other Baidu readers use 1, 4 and 5.
        return 3;
    }

    public JSONObject parseMaterial(NativeResponse nativeResponse) {
        JSONObject jsonObject = null;
        // The cause starts generic and is narrowed when the field is missing or an exception
        // occurs. A found instance that yields no JSON keeps the generic text. A failure is
        // reported only when AdMaUtils.isEmpty judges the result empty.
        String cause = "BDFeedAd素材获取失败";
        try {
            Object adInstance = ReflectUtils.getFieldValue(nativeResponse, AD_INSTANCE_FIELD);
            if (adInstance != null) {
                jsonObject = BDAdDataUtils.findAdJson(adInstance, adEntity);
            } else {
                cause = "BDFeedAd素材获取失败:mAdInstanceInfo字段找不到";
            }
        } catch (Throwable e) {
            cause = "BDFeedAd素材获取失败:" + ADLog.Companion.getStackTraceString(e.getMessage());
        }
        if (AdMaUtils.isEmpty(jsonObject)) {
            reportMaterialFailure(cause);
        }
        return jsonObject;
    }
}
