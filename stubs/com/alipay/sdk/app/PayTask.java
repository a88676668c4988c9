/*
 * Stands in for Alipay's payment SDK (com.alipay.sdk.app.PayTask), which no registry serves. There
 * is no billing service here: every payment ends unpaid, as when the user leaves the cashier
 * (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Pays the order described by [orderInfo]; the answer's resultStatus 9000 would mean paid. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
