/*
 * Drives the player page for play 1002 through PlayerTestSupport.openPlay and checks three
 * reports: the play record kept on the server with the resume position, the played time counted
 * when playback pauses, and a new play URL for an episode about to expire. BackendRule starts a
 * backend and signs in a visitor before each test, and closes the pages opened after it. Time
 * passes only through play and waitFor, which run the main looper while the network threads
 * answer.
 */
package com.torbedor.shortplay.feed.impl.player

import androidx.core.os.bundleOf
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.openPlay
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.play
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.waitFor
import com.torbedor.shortplay.feed.impl.player.utils.PlayReadTimeRecord
import com.torbedor.shortplay.feed.impl.viewmodel.repository.PlayRecordRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What the episode page reports while playing: the play record, the played time, fresh play URLs. */
@RunWith(RobolectricTestRunner::class)
class PlayRecordTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun aReopenedPlayResumesAtTheRecordedEpisodeAndPosition() {
        // Three seconds of looper time let episode 5 play long enough for its record to reach the
        // server.
        val first = openPlay("1002", 5)
        play(3_000)
        // Polls the repository rather than the page, so the check is on the record the server
        // returns.
        waitFor("record of order 5") { runBlocking { PlayRecordRepository.getPlayRecord("1002") }?.order == 5 }
        first.controller.pause()
        // Read after the pause, so this is where playback stopped; the check below leaves 500 ms
        // of slack against the 3_000 ms played.
        val progress = (first.page.currentShowVideoData as ExternalVideoModel).watchProgress
        assertTrue(progress >= 2_500)
        // The first page is destroyed before reopening, so only one player page is up at a time.
        first.controller.stop().destroy()

        // Without an order the page starts where the server's record says.
        val again = openPlay("1002", 0)
        // Order 0 names no episode, so reaching media v1002005 shows the page took episode 5 from
        // the server's record.
        waitFor("order 5") { again.page.videoSceneView!!.pageView().player?.dataSource?.mediaId == "v1002005" }
        again.controller.pause().stop().destroy()

        // Continue-play hands the kept position with the order: playing goes on from there.
        val third = openPlay("1002", 5, info = bundleOf("feed_now_video_progress" to progress)).page.videoSceneView!!.pageView()
        // The wait needs both the right media and playback running, since the position is only
        // compared once playing has begun.
        waitFor("order 5 playing") { third.player?.dataSource?.mediaId == "v1002005" && third.player!!.isPlaying }
        val codes = mutableListOf<String>()
        // Each playback event code is logged with the position at that moment, only to go into the
        // failure message below.
        third.addPlaybackListener { codes += "${it.code()}@${third.player?.currentPosition}" }
        play(200)
        assertTrue("$progress ${third.player!!.currentPosition} $codes", third.player!!.currentPosition >= progress)
    }

    @Test
    fun playedTimeIsTrackedWhenPlayingPauses() {
        val opened = openPlay("1002", 3)
        play(1_000)
        // Sleeping lets real time pass, because looper time alone would not move the trackers.
        Thread.sleep(300) // the trackers count wall-clock time
        val before = PlayReadTimeRecord.getTotalReadTime()
        opened.controller.pause()
        // playDurations is keyed by play id; 200 ms sits under the 300 ms slept.
        assertTrue(opened.page.viewModel!!.playDurations["1002"]!! >= 200)
        // Compared as a difference from the reading taken before the pause, so time counted
        // earlier does not affect the check.
        assertTrue(PlayReadTimeRecord.getTotalReadTime() - before >= 200)
    }

    @Test
    fun expiringPlayUrlsAreAskedAgainBeforePlaying() {
        val page = openPlay("1002", 3).page
        play(1_000)
        // Episode 3 is open, so index 3 holds the next episode to swipe to; the final check shows
        // its media is v1002004.
        val next = page.viewModel!!.dataSource.value!![3] as ExternalVideoModel
        // expireTime is in epoch seconds, so this is now plus 60 s.
        val soon = System.currentTimeMillis() / 1000 + 60
        next.expireTime = soon // less than 20 minutes left
        page.videoSceneView!!.pageView().swipeToNextVideo()
        // Passes once the item's expiry moved more than 1_200 s (20 minutes) past the value set
        // above, meaning the URL was asked for again.
        waitFor("fresh URL") { next.expireTime > soon + 1_200 }
        assertEquals("v1002004", page.videoSceneView!!.pageView().player!!.dataSource.mediaId)
    }
}
