/*
 * Exercises the video unlock flow against the test backend: a reward ad is shown for a locked
 * episode, its reward leads to an unlock claim on the server, and the episode list read back from
 * the server shows which episodes became playable. The VideoUnlockRewardManager singleton and
 * VideoUnlockProgressHelper keep state between tests, so setUp resets the helper and every check
 * reads fresh episode data through EpisodesRepository. The claim runs on another thread, so tests
 * poll with until while the main looper keeps running. A separate test covers
 * BlackTransitionActivity when one page starts while another is still closing.
 */
package com.torbedor.shortplay.feed.impl.player.reward

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.app.net.TestBackend
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.ad.AdTestSupport
import com.torbedor.shortplay.ad.api.IAdProvider
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport
import com.torbedor.shortplay.feed.impl.viewmodel.repository.CheckOutRepository
import com.torbedor.shortplay.feed.impl.viewmodel.repository.EpisodesRepository
import com.torbedor.stub.backend.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoUnlockRewardTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestBackend.start()
        VideoUnlockProgressHelper.resetAll() // the day starts with no tier used
    }

    @After
    fun tearDown() {
        server.stop()
        AdTestSupport.dropCachedRewardAds()
    }

    /**
     * Runs tasks that are due on the main looper and advances its clock by millis; with 0 it only
     * runs what is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Reads episodes 1 to 12 of play 1001 from the server on every call, so unlock results show up
     * in canPlay; the !! calls fail the test on a missing answer.
     */
    private fun episodes() = runBlocking {
        EpisodesRepository().getEpisodesVideoItems(hashMapOf("play_id" to "1001", "start_id" to "1", "end_id" to "12"), null)!!
            .videos!!.map { it as ExternalVideoModel }
    }

    /** Waits for the claim running on IO, letting the main looper run meanwhile. */
    private fun until(done: () -> Boolean) {
        // At most 200 tries 25 ms apart, about 5 s in all; on timeout it returns quietly and the
        // next assertion reports the failure.
        repeat(200) { if (done()) return; Thread.sleep(25); idle() }
    }

    /** The next video is continued from as soon as it shows, before the last transition page is gone. */
    @Test
    fun aTransitionStartedWhileTheLastOneClosesStillRunsItsStep() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var steps = ""
        // Each start passes a step that appends its own number, so the final string shows which
        // steps ran and in what order.
        BlackTransitionActivity.start(activity) { steps += "1" }
        val first = PlayerTestSupport.started(BlackTransitionActivity::class.java).windowFocusChanged(true)
        BlackTransitionActivity.finishIfExists() // the next video showed
        BlackTransitionActivity.start(activity) { steps += "2" }
        // The first page is torn down only after the second start, which is the overlap this test
        // needs.
        first.pause().stop().destroy() // the last page goes only now
        PlayerTestSupport.started(BlackTransitionActivity::class.java).windowFocusChanged(true).pause().stop().destroy()
        // "12" means both steps ran, the first before the second.
        assertEquals("12", steps)
    }

    @Test
    fun watchingTheTiersVideosUnlocksEpisodesOnTheServerAndAnEarlyCloseOffersRetention() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ads = IAdProvider.insOrNull()!!.apply { initSdk(RuntimeEnvironment.getApplication()) }
        val offer = runBlocking { CheckOutRepository.getUnlockInfo("1001") }
        // The first episode whose canPlay is 2 is the one to unlock; the checks below expect
        // unlocked episodes to read 1.
        val locked = episodes().first { it.canPlay == 2 }
        var unlocked: Boolean? = null
        var closed = false
        VideoUnlockRewardManager.getInstance().apply {
            // The ad position manager is set on the singleton before startVideoUnlock is called.
            rewardAdPosManager = ads.getAdPosManager(activity, adSlotType = "ad_type_reward")
            startVideoUnlock(videoModel = locked, feedModeBean = offer, onAdClose = { closed = true },
                onUnlock = { _, ok -> unlocked = ok })
        }
        idle()
        var video = AdTestSupport.rewardVideo()
        idle(3000) // the stand-in ad rewards after its play time; the tier's only video, so the claim goes out
        // Waits for the success flag before closing the ad, so the close comes after the claim
        // succeeded.
        until { VideoUnlockRewardManager.getInstance().isVideoUnlockRewardSuccess }
        AdTestSupport.close(video)
        idle()
        assertEquals(true, unlocked)
        assertEquals(true, closed)
        assertEquals("已为您限时解锁2集", ShadowToast.getTextOfLatestToast())
        // Indices 4 and 5 are the two episodes after the first four; both must now be playable.
        assertEquals(listOf(1, 1), episodes().subList(4, 6).map { it.canPlay })

        // unlock retention: a video closed before its reward offers the retention video, whose countdown starts it
        unlocked = null
        // unlocked is reset so that only the second run's callback is observed.
        VideoUnlockRewardManager.getInstance().startVideoUnlock(videoModel = episodes().first { it.canPlay == 2 }, feedModeBean = offer,
            onUnlock = { _, ok -> unlocked = ok })
        idle()
        // Closing the video before its reward is what brings up the retention page checked next.
        AdTestSupport.close(AdTestSupport.rewardVideo())
        idle(300)
        assertEquals("看1个视频可解锁2集", activity.findViewById<TextView>(R.id.tv_subtitle).text.toString())
        assertEquals("5秒后自动看视频解锁", activity.findViewById<TextView>(R.id.tv_auto_watch_tip).text.toString())
        // 5000 ms lets the retention page's countdown run out, which starts the next reward video.
        idle(5000)
        video = AdTestSupport.rewardVideo()
        idle(3000)
        until { VideoUnlockRewardManager.getInstance().isVideoUnlockRewardSuccess }
        AdTestSupport.close(video)
        idle()
        assertEquals(true, unlocked)
        // Indices 4 to 7: the first two unlocks remain, and two more follow them.
        assertEquals(listOf(1, 1, 1, 1), episodes().subList(4, 8).map { it.canPlay })
    }

    @Test
    fun anAdClosedWhileItsClaimIsOnTheWayStillUnlocks() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ads = IAdProvider.insOrNull()!!.apply { initSdk(RuntimeEnvironment.getApplication()) }
        val offer = runBlocking { CheckOutRepository.getUnlockInfo("1001") }
        var unlocked: Boolean? = null
        VideoUnlockRewardManager.getInstance().apply {
            rewardAdPosManager = ads.getAdPosManager(activity, adSlotType = "ad_type_reward")
            startVideoUnlock(videoModel = episodes().first { it.canPlay == 2 }, feedModeBean = offer,
                onUnlock = { _, ok -> unlocked = ok })
        }
        idle()
        val video = AdTestSupport.rewardVideo()
        // the server answers the claim only after the ad is closed
        synchronized(server) {
            idle(3000)
            AdTestSupport.close(video)
            idle()
        }
        // Polls for the callback instead of the success flag, since here the unlock finishes after
        // the close.
        until { unlocked != null }
        assertEquals(true, unlocked)
        assertEquals("已为您限时解锁2集", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(1, 1), episodes().subList(4, 6).map { it.canPlay })
    }
}
