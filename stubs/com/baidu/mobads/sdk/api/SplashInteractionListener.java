// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api.SplashInteractionListener): splash callbacks.
package com.baidu.mobads.sdk.api;

public interface SplashInteractionListener {
    void onAdDismissed();

    void onAdPresent();

    void onAdClick();

    void onAdFailed(String errMsg);

    void onAdExposed();

    void onAdSkip();

    void onLpClosed();

    void onADLoaded();

    void onAdCacheFailed();

    void onAdCacheSuccess();
}
