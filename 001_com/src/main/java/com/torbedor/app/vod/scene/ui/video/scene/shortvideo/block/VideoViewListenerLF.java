package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block;

import com.bytedance.playerkit.player.playback.VideoView;
import com.torbedor.app.view.block.Block;

/** A block that listens to its item's video view (controller bound or unbound, source bound, ...). */
public class VideoViewListenerLF extends Block implements VideoView.VideoViewListener {
}
