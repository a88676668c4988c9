package com.torbedor.app.vod.scene.data.model;

import java.util.HashMap;
import java.util.Map;

/** One video of a play: its ids, play URL, size and duration, and the play (collection) it belongs to. */
public class VideoModel {
    /** The play an episode belongs to. */
    public static class CollectionInfo {
        private String id;
        private String playId;
        private String playName;
        private String bookId;
        private String cover;
        private Integer order;
        private Integer currentCount;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getPlayId() { return playId; }
        public void setPlayId(String playId) { this.playId = playId; }
        public String getPlayName() { return playName; }
        public void setPlayName(String playName) { this.playName = playName; }
        public String getBookId() { return bookId; }
        public void setBookId(String bookId) { this.bookId = bookId; }
        public String getCover() { return cover; }
        public void setCover(String cover) { this.cover = cover; }
        public Integer getOrder() { return order; }
        public void setOrder(Integer order) { this.order = order; }
        public Integer getCurrentCount() { return currentCount; }
        public void setCurrentCount(Integer currentCount) { this.currentCount = currentCount; }
    }

    /** Who published the video. */
    public static class VideoAuthor {
        private String authorCode;

        public String getAuthorCode() { return authorCode; }
        public void setAuthorCode(String authorCode) { this.authorCode = authorCode; }
    }

    private String vid = "";
    private String desc;
    private int order;
    private String rawId;
    private String collectionId;
    private String url;
    private String coverUrl;
    /** Milliseconds. */
    private long duration;
    private int videoWidth;
    private int videoHeight;
    private CollectionInfo collectionInfo;
    private VideoAuthor videoAuthor;
    private Map<String, Object> extra = new HashMap<>();

    public String getVid() { return vid; }
    public void setVid(String vid) { this.vid = vid; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public String getRawId() { return rawId; }
    public void setRawId(String rawId) { this.rawId = rawId; }
    public String getCollectionId() { return collectionId; }
    public void setCollectionId(String collectionId) { this.collectionId = collectionId; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public int getVideoWidth() { return videoWidth; }
    public void setVideoWidth(int videoWidth) { this.videoWidth = videoWidth; }
    public int getVideoHeight() { return videoHeight; }
    public void setVideoHeight(int videoHeight) { this.videoHeight = videoHeight; }
    public CollectionInfo getCollectionInfo() { return collectionInfo; }
    public void setCollectionInfo(CollectionInfo collectionInfo) { this.collectionInfo = collectionInfo; }
    public VideoAuthor getVideoAuthor() { return videoAuthor; }
    public void setVideoAuthor(VideoAuthor videoAuthor) { this.videoAuthor = videoAuthor; }
    public Map<String, Object> getExtra() { return extra; }
    public void setExtra(Map<String, Object> extra) { this.extra = extra == null ? new HashMap<>() : extra; }
}
