/*
 * Logs, per page type, the milliseconds between a stamped playback start and the next event logged
 * as the first frame, and logs player errors with their code and message.
 */
package com.torbedor.shortplay.feed.impl.sls

import android.os.SystemClock
import com.bytedance.playerkit.player.event.StateError
import com.bytedance.playerkit.utils.event.Dispatcher
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoSceneView
import com.torbedor.app.track.ITrackPage
import com.torbedor.utils.LOG

/** Technical log of a player page: time from start of playback to the first frame, and player errors. */
class PlayerTechTrace(sceneView: ShortVideoSceneView, private val fragment: ITrackPage) {
    /**
     * 0 means no measurement is pending.
     */
    private var startAt = 0L

    init {
        sceneView.pageView().addPlaybackListener(Dispatcher.EventListener { event ->
            when (event.code()) {
                10002 -> startAt = SystemClock.uptimeMillis()
                // The reset to 0 means only the first frame after a stamp is logged. For example,
                // a stamp at 5000 and a frame at 5320 log 320 ms.
                3004 -> if (startAt > 0) {
                    LOG.D(TAG, "${fragment.pageType} first frame in ${SystemClock.uptimeMillis() - startAt} ms")
                    startAt = 0
                }
                2009 -> (event as? StateError)?.e?.let { LOG.E(TAG, "${fragment.pageType} player error ${it.code}: ${it.message}") }
            }
        })
    }

    private companion object {
        const val TAG = "PlayerTechTrace"
    }
}
