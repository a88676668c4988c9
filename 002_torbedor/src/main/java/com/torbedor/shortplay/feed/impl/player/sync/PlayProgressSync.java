package com.torbedor.shortplay.feed.impl.player.sync;

import com.torbedor.app.vod.scene.data.model.VideoModel;

/**
 * Carries the playing item between the feed and the episode player, so the player opened from
 * the feed starts with that item at its position, and the feed picks up where the player stopped.
 */
public final class PlayProgressSync {
    /** The item the next episode player starts with; taken once. */
    public static VideoModel pendingVideoItem;
    /** The item playing last, with its position. */
    public static VideoModel currentFeedVideoItem;
    /** Whether the feed's player is handed over to the episode player. */
    public static boolean isFeedSync;

    private PlayProgressSync() {
    }

    public static void setPendingVideoItem(VideoModel item) {
        pendingVideoItem = item;
    }

    public static void setCurrentVideoItem(VideoModel item) {
        currentFeedVideoItem = item;
    }
}
