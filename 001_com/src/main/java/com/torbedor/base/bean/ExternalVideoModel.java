package com.torbedor.base.bean;

import com.google.gson.annotations.SerializedName;
import com.torbedor.app.vod.scene.api.VodItem;
import com.torbedor.app.vod.scene.data.model.VideoModel;

import java.util.UUID;

/** An episode as the server sends it: whether it may be played, its price in coins, its media. */
public class ExternalVideoModel extends VideoModel implements VodItem, IEpisodesItemData {
    /** 1: playable (free, bought or VIP); 2: locked. */
    @SerializedName("can_play")
    private int canPlay;
    /** Coins to buy the episode. */
    private int price;
    /** The media address; absent while locked. */
    private String url;
    @SerializedName("chain_id")
    private String chainId;

    private transient String uuid;

    public int getCanPlay() { return canPlay; }

    public void setCanPlay(int canPlay) { this.canPlay = canPlay; }

    public int getPrice() { return price; }

    public void setPrice(int price) { this.price = price; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getChainId() { return chainId; }

    public void setChainId(String chainId) { this.chainId = chainId; }

    // Trial, unlock and playback state the player keeps on an episode.
    @SerializedName("unlock_type")
    private int unlockType;
    /** 0: no trial; 1: trial listening; 2: trial watching. */
    @SerializedName("try_type")
    private int tryType;
    @SerializedName("collection_try_type")
    private int collectionTryType;
    /** Seconds of the trial. */
    @SerializedName("try_duration")
    private int tryDuration;
    @SerializedName("juji_id")
    private Integer juJiId;
    @SerializedName("juji_name")
    private String juJiName;
    @SerializedName("bz_token")
    private String bzToken;
    /** When [url] stops working, epoch seconds. */
    @SerializedName("expire_time")
    private long expireTime;
    @SerializedName("is_override")
    private Boolean override;
    private transient long watchProgress;
    private transient boolean needSeek;
    private transient long seekTo;

    public int getUnlockType() { return unlockType; }

    public void setUnlockType(int unlockType) { this.unlockType = unlockType; }

    public int getTryType() { return tryType; }

    public void setTryType(int tryType) { this.tryType = tryType; }

    public int getCollectionTryType() { return collectionTryType; }

    public void setCollectionTryType(int collectionTryType) { this.collectionTryType = collectionTryType; }

    public int getTryDuration() { return tryDuration; }

    public void setTryDuration(int tryDuration) { this.tryDuration = tryDuration; }

    public Integer getJuJiId() { return juJiId; }

    public void setJuJiId(Integer juJiId) { this.juJiId = juJiId; }

    public String getJuJiName() { return juJiName; }

    public void setJuJiName(String juJiName) { this.juJiName = juJiName; }

    public String getEpisodesJuJiName() { return juJiName; }

    public String getBzToken() { return bzToken; }

    public void setBzToken(String bzToken) { this.bzToken = bzToken; }

    public long getExpireTime() { return expireTime; }

    public void setExpireTime(long expireTime) { this.expireTime = expireTime; }

    public Boolean isOverride() { return override; }

    public void setOverride(Boolean override) { this.override = override; }

    public long getWatchProgress() { return watchProgress; }

    public void setWatchProgress(long watchProgress) { this.watchProgress = watchProgress; }

    public boolean getNeedSeek() { return needSeek; }

    public void setNeedSeek(boolean needSeek) { this.needSeek = needSeek; }

    public long getSeekTo() { return seekTo; }

    public void setSeekTo(long seekTo) { this.seekTo = seekTo; }

    @Override
    public String getEpisodesPlayId() {
        CollectionInfo info = getCollectionInfo();
        return info == null || info.getPlayId() == null ? "" : info.getPlayId();
    }

    @Override
    public int getEpisodesOrder() {
        CollectionInfo info = getCollectionInfo();
        return info == null || info.getOrder() == null ? getOrder() : info.getOrder();
    }

    /** Takes the server's newer copy of this episode (URL, lock and trial state), keeping local playback state. */
    public void update(ExternalVideoModel other) {
        setVid(other.getVid());
        setCollectionInfo(other.getCollectionInfo());
        setCollect(other.getCollect());
        canPlay = other.canPlay;
        price = other.price;
        url = other.url;
        chainId = other.chainId;
        unlockType = other.unlockType;
        tryType = other.tryType;
        collectionTryType = other.collectionTryType;
        tryDuration = other.tryDuration;
        juJiId = other.juJiId;
        juJiName = other.juJiName;
        bzToken = other.bzToken;
        expireTime = other.expireTime;
        override = other.override;
    }

    @Override
    public String getUuid() {
        if (uuid == null) uuid = UUID.randomUUID().toString();
        return uuid;
    }

    /** The play's content tags (genre labels). */
    private java.util.List<ContentTag> contentTag;

    public java.util.List<ContentTag> getContentTag() { return contentTag; }

    public void setContentTag(java.util.List<ContentTag> contentTag) { this.contentTag = contentTag; }

    /** One content tag of a play. */
    public static class ContentTag implements java.io.Serializable {
        private String tag_value;

        public String getTag_value() { return tag_value; }

        public void setTag_value(String tag_value) { this.tag_value = tag_value; }
    }
}
