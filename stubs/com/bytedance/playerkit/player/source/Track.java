// Stand-in for the VolcEngine player kit's media track (com.bytedance.playerkit.player.source.Track).
package com.bytedance.playerkit.player.source;

public class Track {
    private String mUrl;
    private int mVideoWidth;
    private int mVideoHeight;
    private long mDuration;

    public String getUrl() { return mUrl; }
    public void setUrl(String url) { mUrl = url; }
    public int getVideoWidth() { return mVideoWidth; }
    public void setVideoWidth(int width) { mVideoWidth = width; }
    public int getVideoHeight() { return mVideoHeight; }
    public void setVideoHeight(int height) { mVideoHeight = height; }
    /** Milliseconds. */
    public long getDuration() { return mDuration; }
    public void setDuration(long duration) { mDuration = duration; }
}
