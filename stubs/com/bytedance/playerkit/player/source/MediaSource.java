// Stand-in for the VolcEngine player kit's media source (com.bytedance.playerkit.player.source.MediaSource).
package com.bytedance.playerkit.player.source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaSource {
    public static final int SOURCE_TYPE_URL = 1;

    private final String mMediaId;
    private final int mSourceType;
    private final List<Track> mTracks = new ArrayList<>();
    private final Map<String, Object> mExtras = new HashMap<>();
    private long mDuration;
    private String mCoverUrl;

    public MediaSource(String mediaId, int sourceType) {
        mMediaId = mediaId;
        mSourceType = sourceType;
    }

    public String getMediaId() { return mMediaId; }
    public int getSourceType() { return mSourceType; }

    public List<Track> getTracks() { return mTracks; }

    public void setTracks(List<Track> tracks) {
        mTracks.clear();
        if (tracks != null) mTracks.addAll(tracks);
    }

    /** Milliseconds; when 0 the first track's duration counts. */
    public long getDuration() {
        if (mDuration <= 0 && !mTracks.isEmpty()) return mTracks.get(0).getDuration();
        return mDuration;
    }

    public void setDuration(long duration) { mDuration = duration; }
    public String getCoverUrl() { return mCoverUrl; }
    public void setCoverUrl(String coverUrl) { mCoverUrl = coverUrl; }

    public void putExtra(String key, Object value) { mExtras.put(key, value); }
    public Object getExtra(String key) { return mExtras.get(key); }

    public <T> T getExtra(String key, Class<T> clazz) {
        Object value = mExtras.get(key);
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }

    @Override
    public String toString() {
        return "MediaSource(" + mMediaId + ")";
    }
}
