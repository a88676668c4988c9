package com.torbedor.base.bean;

import com.google.gson.annotations.SerializedName;
import com.torbedor.app.vod.scene.api.VodItem;
import com.torbedor.app.vod.scene.data.model.VideoModel;

import java.util.UUID;

/** An episode as the server sends it: whether it may be played, its price in coins, its media. */
public class ExternalVideoModel extends VideoModel implements VodItem {
    /** 1: playable (free, bought or VIP); 2: locked. */
    @SerializedName("can_play")
    private int canPlay;
    /** Coins to buy the episode. */
    private int price;
    /** The media address; absent while locked. */
    private String url;
    @SerializedName("chain_id")
    private String chainId;

    /** How far it was watched, in seconds. */
    @SerializedName("watch_progress")
    private long watchProgress;

    private transient String uuid;

    public long getWatchProgress() { return watchProgress; }

    public void setWatchProgress(long watchProgress) { this.watchProgress = watchProgress; }

    public int getCanPlay() { return canPlay; }

    public void setCanPlay(int canPlay) { this.canPlay = canPlay; }

    public int getPrice() { return price; }

    public void setPrice(int price) { this.price = price; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getChainId() { return chainId; }

    public void setChainId(String chainId) { this.chainId = chainId; }

    @Override
    public String getUuid() {
        if (uuid == null) uuid = UUID.randomUUID().toString();
        return uuid;
    }
}
