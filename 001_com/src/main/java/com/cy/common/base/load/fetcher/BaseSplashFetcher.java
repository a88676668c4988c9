package com.cy.common.base.load.fetcher;

import android.view.ViewGroup;

import com.cy.common.base.adupload.AbsAdMaterial;
import com.cy.common.base.creative.splash.BaseSplashEntity;
import com.cy.common.base.creative.splash.ISplashEntity;

import java.util.List;

/** Loads a splash ad; keeps its entity, its material and the container it is shown in. */
public abstract class BaseSplashFetcher<E extends BaseSplashEntity> extends BaseFetcher<List<ISplashEntity>> {
    protected E splashEntity;
    protected AbsAdMaterial adMaterialInfo;
    private ViewGroup splashContainer;

    public BaseSplashFetcher(FetcherLoadParam loadParam) {
        super(loadParam);
    }

    public String getTag() {
        return TAG;
    }

    public ViewGroup getSplashContainer() {
        return splashContainer;
    }

    public void setSplashContainer(ViewGroup splashContainer) {
        this.splashContainer = splashContainer;
    }

    /** Whether a download ad asks before downloading: the request's extra "show_download_pop". */
    public boolean isShowDownloadPop() {
        return loadParam.getFlowLoadParam().getExtraParam().getBoolean("show_download_pop", false);
    }

    @Override
    public void onDestroy() {
        if (splashContainer != null) splashContainer.removeAllViews();
        splashContainer = null;
    }
}
