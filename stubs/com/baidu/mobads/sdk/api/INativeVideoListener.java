// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api.INativeVideoListener): native video callbacks.
package com.baidu.mobads.sdk.api;

public interface INativeVideoListener {
    void onCompletion();

    void onError();

    void onRenderingStart();

    void onPause();

    void onResume();
}
