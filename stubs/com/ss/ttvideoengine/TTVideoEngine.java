// Stand-in for the VolcEngine video engine (com.ss.ttvideoengine.TTVideoEngine): the size of the video it plays and its audio-only (radio) mode.
package com.ss.ttvideoengine;

public class TTVideoEngine {
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mRadioMode;

    public int getVideoWidth() { return mVideoWidth; }
    public int getVideoHeight() { return mVideoHeight; }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    public void setRadioMode(boolean radioMode) { mRadioMode = radioMode; }
    public boolean isRadioMode() { return mRadioMode; }
}
