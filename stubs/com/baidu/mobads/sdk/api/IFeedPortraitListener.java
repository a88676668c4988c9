// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api.IFeedPortraitListener): portrait video callbacks.
package com.baidu.mobads.sdk.api;

public interface IFeedPortraitListener {
    void pauseBtnClick();

    void playCompletion();

    void playError();

    void playPause();

    void playRenderingStart();

    void playResume();
}
