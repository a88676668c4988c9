/*
 * VideoModel is a Gson-mapped video record that is also a list item. The SerializedName fields
 * take snake_case JSON keys, while the transient uuid and extra are never read from or written to
 * JSON. The VideoModelExt functions turn vid, size, duration and cover into a player MediaSource.
 * They read collect and extra for the collected, liked and followed flags.
 */
package com.torbedor.app.vod.scene.data.model;

import com.google.gson.annotations.SerializedName;

import com.torbedor.app.vod.scene.api.VodItem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** One video: its id, the play (collection) it belongs to and its place there. */
public class VideoModel implements VodItem {
    /**
     * toMediaSource uses this as the MediaSource id.
     */
    private String vid;

    /**
     * Because Gson skips this field, parsing the same JSON twice gives two ids. DefDiffCallback
     * compares VodItems by uuid, so a refetched list counts as all-new items.
     */
    private transient String uuid;

    /** A random id of this item, fixed at first read. */
    @Override
    public String getUuid() {
        if (uuid == null) uuid = UUID.randomUUID().toString();
        return uuid;
    }

    @SerializedName("collection_info")
    private CollectionInfo collectionInfo;

    /**
     * isCollected is false when this is null or its status is null or false.
     */
    private Collect collect;

    public String getVid() { return vid; }

    public void setVid(String vid) { this.vid = vid; }

    public CollectionInfo getCollectionInfo() { return collectionInfo; }

    public void setCollectionInfo(CollectionInfo collectionInfo) { this.collectionInfo = collectionInfo; }

    public Collect getCollect() { return collect; }

    public void setCollect(Collect collect) { this.collect = collect; }

    // What the player needs: description, order, author, media size and duration, extras.
    private String desc;
    /**
     * A primitive, so it is 0 when the key is absent, whereas CollectionInfo.order stays null.
     */
    private int order;
    @SerializedName("raw_id")
    private String rawId;
    @SerializedName("collection_id")
    private String collectionId;
    @SerializedName("video_author")
    private VideoAuthor videoAuthor;
    /** Milliseconds; 0 when the server does not tell. */
    private long duration;
    /**
     * The width, height and duration are 0 when absent and are copied into the one player Track as
     * they are.
     */
    @SerializedName("video_width")
    private int videoWidth;
    @SerializedName("video_height")
    private int videoHeight;
    /**
     * toMediaSource sets this as the source's cover URL.
     */
    @SerializedName("cover_url")
    private String coverUrl;
    /**
     * Holds flags such as "is_liked" and "is_followed". isLiked and isFollowed count only Boolean
     * true, so a missing key or the string "true" gives false.
     */
    private transient Map<String, Object> extra = new HashMap<>();

    public String getDesc() { return desc; }

    public void setDesc(String desc) { this.desc = desc; }

    public int getOrder() { return order; }

    public void setOrder(int order) { this.order = order; }

    public String getRawId() { return rawId; }

    public void setRawId(String rawId) { this.rawId = rawId; }

    public String getCollectionId() { return collectionId; }

    public void setCollectionId(String collectionId) { this.collectionId = collectionId; }

    public VideoAuthor getVideoAuthor() { return videoAuthor; }

    public void setVideoAuthor(VideoAuthor videoAuthor) { this.videoAuthor = videoAuthor; }

    public long getDuration() { return duration; }

    public void setDuration(long duration) { this.duration = duration; }

    public int getVideoWidth() { return videoWidth; }

    public void setVideoWidth(int videoWidth) { this.videoWidth = videoWidth; }

    public int getVideoHeight() { return videoHeight; }

    public void setVideoHeight(int videoHeight) { this.videoHeight = videoHeight; }

    public String getCoverUrl() { return coverUrl; }

    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }

    /**
     * The getter remakes the map when the field is null, so callers can always put into the
     * result.
     */
    public Map<String, Object> getExtra() {
        if (extra == null) extra = new HashMap<>();
        return extra;
    }

    /** Who published the video. */
    public static class VideoAuthor {
        @SerializedName("author_code")
        private String authorCode;

        public String getAuthorCode() { return authorCode; }

        public void setAuthorCode(String authorCode) { this.authorCode = authorCode; }
    }

    /** The play an episode belongs to: play id, episode id and order, count of episodes out. */
    public static class CollectionInfo {
        @SerializedName("play_id")
        private String playId;
        @SerializedName("book_id")
        private String bookId;
        private String id;
        /**
         * This is a boxed Integer and is null when absent, so callers must check it before
         * unboxing.
         */
        private Integer order;
        /**
         * Also boxed, and null when the server omits it.
         */
        @SerializedName("current_count")
        private Integer currentCount;
        @SerializedName("play_name")
        private String playName;
        private String cover;

        public String getPlayId() { return playId; }

        public String getBookId() { return bookId; }

        public String getId() { return id; }

        public Integer getOrder() { return order; }

        public Integer getCurrentCount() { return currentCount; }

        public String getPlayName() { return playName; }

        public String getCover() { return cover; }

        public void setPlayId(String playId) { this.playId = playId; }

        public void setBookId(String bookId) { this.bookId = bookId; }

        public void setId(String id) { this.id = id; }

        public void setOrder(Integer order) { this.order = order; }

        public void setCurrentCount(Integer currentCount) { this.currentCount = currentCount; }

        public void setPlayName(String playName) { this.playName = playName; }

        public void setCover(String cover) { this.cover = cover; }
    }
}
