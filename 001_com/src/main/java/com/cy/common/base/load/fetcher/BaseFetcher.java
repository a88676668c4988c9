/*
 * Wraps a network's realLoad so the caller gets at most one outcome: the first success or failure
 * sets done, and later callbacks are dropped. failCallback is stored when loadAd is called because
 * fail can also be reached from backFun and from an exception thrown by realLoad. Subclasses send
 * SDK callbacks through backFun, which moves them to the main thread and, when asked to check,
 * turns a result that comes after cancel into FetchCancel. The accessors read straight from
 * FetcherLoadParam.
 */
package com.cy.common.base.load.fetcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cy.common.base.constant.Error;
import com.cy.library.logger.ADLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Loads one slot from one network: the subclass's realLoad asks the SDK and calls back once; results reach the caller
 * on the main thread, and a canceled load ends in FetchCancel.
 */
public abstract class BaseFetcher<T> implements AdFetcher {
    /**
     * One handler on the main looper, shared by every fetcher.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final FetcherLoadParam loadParam;
    protected final String TAG = "CY_" + getClass().getSimpleName();
    /**
     * Set by cancel. Only backFun calls made with the alive check look at it, so a realLoad result
     * that does not go through backFun still arrives.
     */
    private boolean canceled;
    /**
     * True after the first success or failure; any later result or error is ignored.
     */
    private boolean done;
    private String sdkRequestId;
    private Function1<Error, Unit> failCallback;

    /** Runs the block on the main thread; with the alive check, a canceled load fails instead. */
    private final Function2<Boolean, Function0<Unit>, Unit> backFun = (aliveCheck, block) -> {
        callbackRun(() -> {
            // For example, backFun(true, block) after cancel() fails with FetchCancel and skips
            // block, while backFun(false, block) runs block anyway.
            if (aliveCheck && canceled) fail(Error.Load.INSTANCE.getFetchCancel());
            else block.invoke();
            return Unit.INSTANCE;
        });
        return Unit.INSTANCE;
    };

    public BaseFetcher(FetcherLoadParam loadParam) {
        this.loadParam = loadParam;
    }

    public Context getContext() {
        return loadParam.getContext();
    }

    public String getCodeId() {
        return loadParam.getCodeId();
    }

    public String getFetcherUniqueId() {
        return loadParam.getFetcherUniqueId();
    }

    public String getBiddingFloor() {
        return loadParam.getBiddingFloor();
    }

    public String getAdSource() {
        return loadParam.getAdSource();
    }

    public boolean isBidding() {
        return loadParam.isBidding();
    }

    public boolean isCanceled() {
        return canceled;
    }

    public String getSdkRequestId() {
        return sdkRequestId;
    }

    public void setSdkRequestId(String sdkRequestId) {
        this.sdkRequestId = sdkRequestId;
    }

    public Function2<Boolean, Function0<Unit>, Unit> getBackFun() {
        return backFun;
    }

    public void onRequestStart() {
        ADLog.i(TAG, "request start: " + loadParam.adTypeString());
    }

    public void onRequestFill() {
        ADLog.i(TAG, "request fill: " + loadParam.adTypeString() + ", sdkRequestId=" + sdkRequestId);
    }

    /** Runs the block on the main thread, at once when already there. */
    public void callbackRun(Function0<Unit> block) {
        // On the main thread the block runs inline, before callbackRun returns; on any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) block.invoke();
        else MAIN.post(block::invoke);
    }

    protected abstract void realLoad(Function1<T, Unit> onAdFetched, Function1<Error, Unit> onFail);

    @Override
    public void loadAd(Function1<Object, Unit> onAdFetched, Function1<Error, Unit> onFail) {
        failCallback = onFail;
        try {
            realLoad(data -> {
                if (!done) {
                    done = true;
                    onAdFetched.invoke(data);
                }
                return Unit.INSTANCE;
            }, error -> {
                fail(error);
                return Unit.INSTANCE;
            });
        } catch (Throwable e) {
            // A throw from realLoad becomes ManagerLoadErr, unless an outcome was already
            // delivered.
            ADLog.e(TAG, "load: " + e);
            fail(Error.Load.INSTANCE.getManagerLoadErr());
        }
    }

    private void fail(Error error) {
        if (done) return;
        done = true;
        if (failCallback != null) failCallback.invoke(error);
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public void onDestroy() {
    }
}
