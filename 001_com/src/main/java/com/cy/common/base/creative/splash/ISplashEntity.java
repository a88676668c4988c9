package com.cy.common.base.creative.splash;

import android.view.ViewGroup;

import com.cy.common.base.creative.IAdEntity;

/** A loaded splash ad. */
public interface ISplashEntity extends IAdEntity {
    /** Shows the ad in the container; its show, click and close go to the listener. */
    void renderSplash(ViewGroup container, ISplashListener listener);
}
