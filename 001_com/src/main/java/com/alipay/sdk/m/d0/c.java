/*
 * Builds two RPC service proxies, one for bug-track log collection and one for data reporting,
 * from one RPC client set up with a gate key, and shares them through a process-wide singleton. A
 * report request is run on a worker thread built from b with this instance and the request. The
 * calling thread then polls the shared volatile field e, which the static setter
 * a(DataReportResult) writes. Log collection calls its service directly and reads a "success" flag
 * from the JSON reply.
 */
package com.alipay.sdk.m.d0;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.aa;
import com.alipay.android.phone.mrpc.core.h;
import com.alipay.android.phone.mrpc.core.w_2;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;
import org.json.JSONObject;

public class c implements a_2 {


    /**
     * Holds the latest report result; it is volatile so the polling loop in a(DataReportRequest)
     * sees a write made on another thread.
     */
    public static volatile DataReportResult e;

    //单例的实现
    public static c d;

    /**
     * Creates the instance on the first call only; later calls ignore their ctx and gateKey
     * arguments and return the same object.
     */
    public static synchronized c a(Context ctx, String gateKey) {
        if (d == null) {
            d = new c(ctx, gateKey);
        }
        return d;
    }

    public w_2 a = null;
    public BugTrackMessageService b = null;

    /**
     * Static accessor that returns the report service proxy of the given client.
     */
    public static DataReportService a(c client) {
        return client.c;
    }

    public DataReportService c = null;

    /**
     * Both proxies are built from one config that carries the gate key, so both services use the
     * same gateway setting.
     */
    public c(Context ctx, String gateKey) {
        aa rpcAppConfig = new aa();
        rpcAppConfig.a(gateKey);
        this.a = new h(ctx);
        this.b = this.a.a(BugTrackMessageService.class, rpcAppConfig);
        this.c = this.a.a(DataReportService.class, rpcAppConfig);
    }


    public static DataReportResult a() {
        return e;
    }

    /**
     * Stores the result in the shared field and returns it unchanged; a non-null value ends the
     * wait loop in a(DataReportRequest).
     */
    public static DataReportResult a(DataReportResult result) {
        e = result;
        return result;
    }


    @Override
    public synchronized DataReportResult a(DataReportRequest request) throws InterruptedException {
        if (request == null) {
            return null;
        }
        if (this.c != null) {
            // The field is cleared first so that a result left from an earlier call cannot end the
            // wait at once.
            e = null;
            new Thread(new b(this, request)).start();
            // The loop sleeps 50 ms per turn for up to 300000 ms (five minutes), and runs while
            // waitInterval >= 0, so it sleeps at most 6001 times. If no result arrives, e stays
            // null and null is returned. The method is synchronized, so only one report waits at a
            // time on an instance.
            int waitInterval = 300000;
            while (e == null && waitInterval >= 0) {
                // 等待直到上面的请求回来结果
                Thread.sleep(50);
                waitInterval -= 50;
            }
        }
        return e;
    }

    @Override
    public boolean logCollect(String bugInfo) throws JSONException {
        // Returns false without calling the service when the helper check a_2.a is true for
        // bugInfo.
        if (com.alipay.sdk.m.z.a_2.a(bugInfo)) {
            return false;
        }
        Boolean logCollectionResult = Boolean.FALSE;
        if (this.b != null) {
            String result = null;
            try {
                // Any failure of the remote call is swallowed, which leaves result null and makes
                // the method return false.
                result = this.b.logCollect(com.alipay.sdk.m.z.a_2.f(bugInfo));
            } catch (Throwable t) {
            }
            if (!com.alipay.sdk.m.z.a_2.a(result)) {
                JSONObject resultObject = new JSONObject(result);
                // The cast expects a boolean under "success"; if the key is missing, get throws
                // JSONException, and that exception reaches the caller.
                logCollectionResult = (Boolean) resultObject.get("success");
            }
        }
        return logCollectionResult;
    }
}
