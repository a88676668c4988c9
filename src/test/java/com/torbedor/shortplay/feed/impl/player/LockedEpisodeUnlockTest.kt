package com.torbedor.shortplay.feed.impl.player

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.torbedor.app.account.impl.VisitorAccount
import com.torbedor.app.net.TestBackend
import com.torbedor.shortplay.ad.AdTestSupport
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.openPlay
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.texts
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.waitFor
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider.EpisodesFrom
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.block.PlayUnlockBlock
import com.torbedor.shortplay.feed.impl.player.reward.BlackTransitionActivity
import com.torbedor.shortplay.feed.impl.player.reward.VideoUnlockProgressHelper
import com.torbedor.shortplay.feed.impl.player.reward.VideoUnlockRewardManager
import com.torbedor.stub.backend.BackendServer
import com.torbedor.shortplay.feed.impl.viewmodel.repository.EpisodesRepository
import androidx.fragment.app.DialogFragment
import com.torbedor.shortplay.feed.impl.player.ui.fragment.VideoUnlockFragment
import com.torbedor.shortplay.feed.impl.viewmodel.repository.CheckOutRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Play 1001 opened at its episode 5 (4 free) by a user with no coins, so the episode stays locked. */
@RunWith(RobolectricTestRunner::class)
class LockedEpisodeUnlockTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestBackend.start()
        VisitorAccount.signIn("visitor_10003") // no coins: the locked episode stays locked
        AdTestSupport.provider() // the ad networks started, as once the privacy policy is agreed
        VideoUnlockProgressHelper.resetAll() // the day starts with no video-unlock tier used
    }

    @After
    fun tearDown() {
        VideoUnlockRewardManager.getInstance().release() // one per process: an unlock flow left running would claim on the next test's server
        PlayerTestSupport.closePages()
        server.stop()
        AdTestSupport.dropCachedRewardAds()
    }

    private fun serverEpisodes(from: Int, to: Int) = runBlocking {
        EpisodesRepository().getEpisodesVideoItems(hashMapOf("play_id" to "1001", "start_id" to "$from", "end_id" to "$to"), null)!!
            .videos!!.map { (it as ExternalVideoModel).canPlay }
    }

    private fun episode(pageView: ShortVideoPageView) =
        pageView.currentChildManager?.getData(VideoModel::class.java) as? ExternalVideoModel

    /** The opened play's pager, once its current page is episode 5 with its unlock block up. */
    private fun lockedPage(): Pair<PlayerTestSupport.Opened, View> =
        openPlay("1001", 5).let { it to unlockOffer(it, 5, "看1个视频解锁2集") }

    /** The unlock block of the page's current episode [order], once it offers [offer]. */
    private fun unlockOffer(opened: PlayerTestSupport.Opened, order: Int, offer: String): View {
        val pageView = opened.page.videoSceneView!!.pageView()
        waitFor("episode $order shown") { episode(pageView)?.collectionInfo?.order == order }
        // the page's holder may still be replaced when its episode is bound again: the offer is looked for on the current one
        fun unlock() = pageView.currentChildManager?.getBlock(PlayUnlockBlock::class.java)?.view
        waitFor("unlock offer") { unlock()?.let { offer in texts(it) } == true }
        return unlock()!!
    }

    @Test
    fun lockedEpisodeShowsPriceBalanceAndUnlockButtons() {
        val (_, unlock) = lockedPage()
        assertEquals(listOf("本集价格 30 映币", "账户余额 0 映币", "解锁本集", "看1个视频解锁2集"), texts(unlock))
    }

    @Test
    fun oneRewardAdUnlocksTheEpisodeAndItsGift() {
        val (opened, _) = lockedPage()
        val page = opened.page.videoSceneView!!.pageView()
        // the ad button's click where the play offers no video unlock
        page.currentChildManager!!.putData("on_click", "event_unlock_ad_click")
        val video = AdTestSupport.rewardVideo()
        PlayerTestSupport.play(4000) // the stand-in ad plays to its reward
        waitFor("reward drawn") { opened.page.viewModel!!.giftAmount > 0 }
        AdTestSupport.close(video)
        waitFor("episode 5 playable") { episode(page)?.canPlay == 1 }
        assertEquals("解锁成功，已为你解锁2集短剧", ShadowToast.getTextOfLatestToast().trim())
        // re-requested from the server: the gift opened episode 6 too, not 7
        assertEquals(listOf(1, 1, 2), opened.page.viewModel!!.dataSource.value!!.filterIsInstance<ExternalVideoModel>()
            .filter { it.episodesOrder in 5..7 }.map { it.canPlay })
    }

    @Test
    fun watchingTheOfferedVideoUnlocksItsEpisodes() {
        val (opened, unlock) = lockedPage()
        val page = opened.page.videoSceneView!!.pageView()
        unlock.findViewById<View>(R.id.tv_ad_unlock).performClick() // "看1个视频解锁2集"
        val video = AdTestSupport.rewardVideo()
        PlayerTestSupport.play(4000) // the stand-in ad plays to its reward; the tier's one video, so the claim goes out
        waitFor("claim granted") { VideoUnlockRewardManager.getInstance().giftAmount > 0 }
        AdTestSupport.close(video)
        waitFor("episode 5 playable") { episode(page)?.canPlay == 1 }
        assertEquals("已为您限时解锁2集", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(1, 1, 2), opened.page.viewModel!!.dataSource.value!!.filterIsInstance<ExternalVideoModel>()
            .filter { it.episodesOrder in 5..7 }.map { it.canPlay })
    }

    @Test
    fun aVideoClosedBeforeItsRewardUnlocksNothing() {
        val (opened, unlock) = lockedPage()
        unlock.findViewById<View>(R.id.tv_ad_unlock).performClick() // "看1个视频解锁2集"
        val video = AdTestSupport.rewardVideo()
        PlayerTestSupport.play(1000)
        AdTestSupport.close(video)
        PlayerTestSupport.play(3000) // past the video's play time
        assertTrue("确定放弃解锁吗？" in texts(opened.activity.window.decorView))
        assertEquals(0, VideoUnlockRewardManager.getInstance().giftAmount)
        assertEquals(listOf(2, 2), serverEpisodes(5, 6))
        opened.activity.findViewById<View>(R.id.iv_close).performClick() // give up
        PlayerTestSupport.play(300)
    }

    @Test
    fun continuingToTheSecondVideoKeepsThePlayerAndUnlocks() {
        val (opened, firstOffer) = lockedPage()
        firstOffer.findViewById<View>(R.id.tv_ad_unlock).performClick() // the day's one-video tier opens episodes 5 and 6
        val video = AdTestSupport.rewardVideo()
        PlayerTestSupport.play(4000)
        waitFor("claim granted") { VideoUnlockRewardManager.getInstance().giftAmount > 0 }
        AdTestSupport.close(video)
        waitFor("episode 5 playable") { episode(opened.page.videoSceneView!!.pageView())?.canPlay == 1 }
        opened.page.videoSceneView!!.pageView().swipeToSpecifiedVideo(6, false) // episode 7, locked: the next tier, two videos
        val unlock = unlockOffer(opened, 7, "看2个视频解锁2集")
        unlock.findViewById<View>(R.id.tv_ad_unlock).performClick()
        val first = AdTestSupport.rewardVideo()
        PlayerTestSupport.play(4000) // played to its reward: the strip over it takes taps
        val strip = first.get().findViewById<ViewGroup>(android.R.id.content).children.last()
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0))
        PlayerTestSupport.play(500)
        val next = first.get().findViewById<TextView>(R.id.tv_continue_watch)
        assertEquals("继续看视频解锁", next.text.toString())
        next.performClick()
        val black = PlayerTestSupport.started(BlackTransitionActivity::class.java).windowFocusChanged(true) // on screen, it finishes the first video
        assertTrue(first.get().isFinishing)
        first.pause().stop().destroy()
        PlayerTestSupport.play(500)
        val second = AdTestSupport.rewardVideo()
        black.pause().stop().destroy() // the second video's show finished it
        PlayerTestSupport.play(4000)
        waitFor("claim granted") { VideoUnlockRewardManager.getInstance().giftAmount > 0 }
        AdTestSupport.close(second)
        waitFor("episode 7 playable") { episode(opened.page.videoSceneView!!.pageView())?.canPlay == 1 }
        assertFalse(opened.activity.isFinishing)
        assertEquals(listOf(1, 1, 2), serverEpisodes(7, 9))
    }

    /** A configuration change with the video-unlock page open: the page comes back without it, the episode's offer still up. */
    @Test
    fun theVideoUnlockPageOpenWhenThePageIsReCreatedLeaves() {
        val (opened, _) = lockedPage()
        val offer = runBlocking { CheckOutRepository.getUnlockInfo("1001") }
        opened.page.showUnlockVideoDialog(episode(opened.page.videoSceneView!!.pageView())!!, offer)
        waitFor("the video unlock offer") {
            (opened.page.childFragmentManager.findFragmentByTag("VideoUnlockFragment")?.childFragmentManager
                ?.findFragmentByTag("VideoUnlockDialogFragment") as? DialogFragment)?.dialog?.isShowing == true
        }
        opened.controller.recreate() // the system re-creates the page, the unlock page and its dialog
        PlayerTestSupport.play(500)
        val page = PlayerTestSupport.playerPage(opened.activity)
        assertFalse(page.childFragmentManager.fragments.any { it is VideoUnlockFragment })
        unlockOffer(PlayerTestSupport.Opened(opened.controller, page), 5, "看1个视频解锁2集")
    }

    @Test
    fun kocAdGrantsVipMinutesThatUnlockTheEpisode() {
        val opened = openPlay("1001", 5, EpisodesFrom.KOC)
        val page = opened.page.videoSceneView!!.pageView()
        waitFor("episode 5 shown") { episode(page)?.collectionInfo?.order == 5 }
        waitFor("KOC price") { opened.page.kocAmountBean != null }
        page.swipeToSpecifiedVideo(3, false) // back to the free episode 4: once it plays, the KOC dialog offers VIP
        waitFor("KOC dialog") { opened.page.kocDialog?.isShowing == true }
        val found = ArrayList<View>()
        opened.page.kocDialog!!.window!!.decorView.findViewsWithText(found, "看广告免费领会员", View.FIND_VIEWS_WITH_TEXT)
        found.single().performClick()
        val video = AdTestSupport.rewardVideo()
        PlayerTestSupport.play(4000) // the stand-in ad plays to its reward
        waitFor("VIP drawn") { opened.page.viewModel!!.isRewardSuccess }
        AdTestSupport.close(video)
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "恭喜获得30分钟会员时长" }
        waitFor("episode 5 playable for the VIP") { opened.page.viewModel!!.dataSource.value!!
            .filterIsInstance<ExternalVideoModel>().firstOrNull { it.episodesOrder == 5 }?.canPlay == 1 }
    }
}
