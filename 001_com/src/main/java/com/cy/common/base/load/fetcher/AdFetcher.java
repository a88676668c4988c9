package com.cy.common.base.load.fetcher;

import com.cy.common.base.constant.Error;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Loads the ads of one slot from one network; exactly one of the callbacks is called. */
public interface AdFetcher {
    void loadAd(Function1<Object, Unit> onAdFetched, Function1<Error, Unit> onFail);

    void cancel();

    void onDestroy();
}
