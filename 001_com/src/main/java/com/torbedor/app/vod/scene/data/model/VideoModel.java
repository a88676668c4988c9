package com.torbedor.app.vod.scene.data.model;

import com.google.gson.annotations.SerializedName;

/** One video: its id, the play (collection) it belongs to and its place there. */
public class VideoModel {
    private String vid;

    @SerializedName("collection_info")
    private CollectionInfo collectionInfo;

    private Collect collect;

    public String getVid() { return vid; }

    public void setVid(String vid) { this.vid = vid; }

    public CollectionInfo getCollectionInfo() { return collectionInfo; }

    public void setCollectionInfo(CollectionInfo collectionInfo) { this.collectionInfo = collectionInfo; }

    public Collect getCollect() { return collect; }

    public void setCollect(Collect collect) { this.collect = collect; }

    /** The play an episode belongs to: play id, episode id and order, count of episodes out. */
    public static class CollectionInfo {
        @SerializedName("play_id")
        private String playId;
        @SerializedName("book_id")
        private String bookId;
        private String id;
        private Integer order;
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
    }
}
