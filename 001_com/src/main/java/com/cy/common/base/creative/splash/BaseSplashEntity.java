/*
 * Keeps the listener given to renderSplash and passes the network's show, click, close and error
 * events on to it, each after the base entity's event or report call. renderSplash must come
 * first: before it, or with a null listener, the callbacks only report.
 */
package com.cy.common.base.creative.splash;

import android.view.ViewGroup;

import com.cy.common.base.creative.AbsAdEntity;
import com.cy.common.base.load.fetcher.FetcherLoadParam;

/** A splash ad: the network subclass renders it and reports its show, click and close here. */
public abstract class BaseSplashEntity extends AbsAdEntity implements ISplashEntity {
    private ISplashListener listener;

    public BaseSplashEntity(FetcherLoadParam loadParam) {
        super(loadParam);
    }

    public abstract void renderSplashReal(ViewGroup container);

    @Override
    public void renderSplash(ViewGroup container, ISplashListener listener) {
        this.listener = listener;
        renderSplashReal(container);
    }

    public void onBaseAdExposed() {
        exposeEvent();
        if (listener != null) listener.onAdShow();
    }

    public void onBaseAdClick() {
        clickEvent();
        if (listener != null) listener.onAdClick();
    }

    public void onBaseAdClose() {
        report("ad_close");
        if (listener != null) listener.onAdClose();
    }

    public void onAdShowError(int code, String msg) {
        report("show_error:" + code);
        // A null message becomes an empty string, because the listener's Kotlin message parameter
        // is non-null.
        if (listener != null) listener.onAdShowError(code, msg == null ? "" : msg);
    }
}
