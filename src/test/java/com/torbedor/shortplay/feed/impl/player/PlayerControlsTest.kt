/*
 * Opens plays through PlayerTestSupport.openPlay and works the player page's controls as a user
 * would, from the speed menu and tap-to-pause to the episode picker, the share and name entries,
 * the unlock button after backgrounding, and trial playback of locked episodes. Views come through
 * the pager's current child manager, so each lookup is redone inside waitFor until the page has
 * bound them. BackendRule signs in its default visitor; tests needing a user with no coins sign in
 * another on top. The picked speed and the saved start configuration outlive a test, so both are
 * reset after each one.
 */
package com.torbedor.shortplay.feed.impl.player

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.playerkit.player.playback.VideoView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogFragment
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogView
import com.torbedor.app.account.impl.VisitorAccount
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.base.bean.IEpisodesItemData
import com.torbedor.shortplay.feed.impl.player.block.PlayEpisodesSetLBlock
import com.torbedor.shortplay.feed.impl.player.block.PlayNameBlock
import com.torbedor.shortplay.feed.impl.player.block.PlayShareBlock
import com.torbedor.shortplay.feed.impl.player.block.PlayUnlockBlock
import com.torbedor.shortplay.feed.impl.player.block.TryWatchBlock
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.openPlay
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.waitFor
import com.torbedor.shortplay.feed.impl.player.ui.activity.ShortPlayDetailActivity
import com.torbedor.shortplay.feed.impl.player.ui.fragment.EpisodesDetailsFeedFragment
import com.torbedor.shortplay.feed.impl.player.ui.fragment.PlaySpeedSelectDialog
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel
import com.torbedor.eva.main.impl.provider.AppInitConfigProvider
import com.torbedor.eva.main.impl.provider.MainProviderObj
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayerControlsTest {
    /**
     * The rule's after() runs closePages, so pages opened here, detail pages included, are
     * destroyed between tests.
     */
    @get:Rule
    val backend = BackendRule()

    /** Forgets the picked speed, which lives for the process, and the start configuration a test saved. */
    @After
    fun forgetSettings() {
        // With the replay cache cleared, a player opened in a later test gets no replayed speed
        // from this one.
        EpisodesDetailsFeedViewModel._uiState.resetReplayCache()
        // Writes the switch off and reloads the configuration whether or not the test turned it
        // on.
        autoPlayPreviewAd(false)
    }

    /**
     * Null until the pager, its controller and player exist, so comparisons with it fail inside
     * waitFor until then.
     */
    private fun EpisodesDetailsFeedFragment.playerSpeed() = videoSceneView?.pageView()?.controller()?.player()?.speed

    @Test
    fun speedMenuSwitchesThePlayerAndAReopenedPlayKeepsIt() {
        val first = openPlay("1001", 1)
        val speed = first.activity.findViewById<TextView>(R.id.tv_speed)
        // 2.0X is the speed before any pick, shown on the label and set on the player alike.
        waitFor("server default speed") { speed.text == "2.0X" && first.page.playerSpeed() == 2f }

        speed.performClick()
        waitFor("speed menu") { first.page.childFragmentManager.findFragmentByTag("VIDEO_CHOOSE_SPEED") is PlaySpeedSelectDialog }
        val menu = first.page.childFragmentManager.findFragmentByTag("VIDEO_CHOOSE_SPEED") as PlaySpeedSelectDialog
        menu.requireView().findViewById<TextView>(R.id.tv_150).performClick()
        waitFor("speed 1.5") { speed.text == "1.5X" && first.page.playerSpeed() == 1.5f }
        assertEquals("倍速已切换到1.5X", ShadowToast.getTextOfLatestToast())
        // The first play is torn down before the second opens, so the kept speed cannot come from
        // a page still running.
        first.controller.pause().stop().destroy()

        // A different play, 1003, shows the picked speed carries over between plays.
        val again = openPlay("1003", 1)
        val speedAgain = again.activity.findViewById<TextView>(R.id.tv_speed)
        waitFor("kept speed") { speedAgain.text == "1.5X" && again.page.playerSpeed() == 1.5f }
    }

    /** Taps the page's episodes bar ("共N集") and returns the picker it opens. */
    private fun openPicker(page: EpisodesDetailsFeedFragment): ShortVideoSelectionDialogView {
        // Redone on each call because the pager's current page, and what it stores under
        // PlayEpisodesSetLBlock, can change while waiting.
        fun bar() = page.videoSceneView!!.pageView().currentChildManager?.getData(PlayEpisodesSetLBlock::class.java)?.view as TextView?
        waitFor("the bar") { bar()?.text?.isNotEmpty() == true }
        bar()!!.performClick()
        // Waits for the fragment's view, not just the fragment, since requireView below throws
        // before that view exists.
        waitFor("picker") { page.childFragmentManager.findFragmentByTag(ShortVideoSelectionDialogFragment.TAG)?.view != null }
        return page.childFragmentManager.findFragmentByTag(ShortVideoSelectionDialogFragment.TAG)!!.requireView() as ShortVideoSelectionDialogView
    }

    @Test
    fun aTapOnTheVideoPausesItAsTheUsersPauseAndAnotherResumesIt() {
        val pager = openPlay("1001", 1).page.videoSceneView!!.pageView()
        waitFor("playing") { pager.player?.isPlaying == true }
        val video = pager.currentChildManager!!.getData(VideoView::class.java)!!
        video.performClick()
        // is_manual_pause in the pager's block manager marks the pause as the user's; the second
        // tap must both resume and clear it.
        waitFor("paused by the tap") { pager.player?.isPaused == true && pager.blockManager.getData("is_manual_pause") == true }
        video.performClick()
        waitFor("playing again") { pager.player?.isPlaying == true && pager.blockManager.getData("is_manual_pause") == false }
    }

    @Test
    fun episodePickerShowsTabsOfThirtyAndATapJumpsToThatEpisode() {
        val page = openPlay("1002", 1).page
        val picker = openPicker(page)
        // Episodes are split into tabs of 30, so play 1002 gives 1-30 and 31-40.
        assertEquals(listOf("1-30", "31-40"), PlayerTestSupport.texts(picker.tabView))
        assertEquals(30, picker.shownEpisodes.size)

        // notify is set so the tab change reaches the grid.
        picker.selectTab(1, notify = true)
        // The grid is taken by its place as the picker's third child.
        val grid = picker.getChildAt(2) as RecyclerView
        // A RecyclerView makes children only when laid out, so each poll lays it out at 1080x1200;
        // tab 31-40 shows 10 episodes.
        waitFor("tab 31-40") { grid.layout(0, 0, 1080, 1200); grid.childCount == 10 }
        // Child 4 of the 31-40 tab is episode 35.
        grid.getChildAt(4).performClick()
        waitFor("episode 35") { (page.currentShowVideoData as? IEpisodesItemData)?.episodesOrder == 35 }
        // The pager's current item must equal the position the view model maps order 35 to.
        assertEquals(page.viewModel!!.getPositionByOrder("1002", 35), page.videoSceneView!!.pageView().mViewPager.currentItem)
    }

    @Test
    fun thePickerLocksTheLockedEpisodesOnly() {
        // 归来之日: 4 free episodes, and the visitor unlocked episode 6.
        val page = openPlay("1001", 1).page
        val picker = openPicker(page)
        val grid = picker.getChildAt(2) as RecyclerView
        // The marker appended to each locked episode's number in the grid.
        val lock = "\uD83D\uDD12"
        // All 12 of the play's episodes fit in one tab.
        waitFor("12 episodes") { grid.layout(0, 0, 1080, 1200); grid.childCount == 12 }
        // The play's info, loaded before the picker's play was set on the page's selection.
        waitFor("the title") { picker.titleView.text == "归来之日" && picker.stateView.text.endsWith("12集") }
        // Free episodes 1 to 4 and the unlocked 6 show bare numbers; 5 and 7 to 12 carry the
        // marker.
        assertEquals(listOf("1", "2", "3", "4", "5$lock", "6") + (7..12).map { "$it$lock" }, PlayerTestSupport.texts(grid))
    }

    @Test
    fun theShareEntrySharesThePlayThroughTheServersLink() {
        val page = openPlay("1001", 1).page
        fun share() = page.videoSceneView!!.pageView().currentChildManager?.getBlock(PlayShareBlock::class.java)?.view
        waitFor("the page") { share() != null }
        share()!!.performClick()
        // The toast comes once the server gave the link: WeChat is absent here.
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "暂时只支持微信分享" }
    }

    @Test
    fun thePlaysNameAndThePickersTitleOpenItsDetailPageWithItsDescription() {
        val page = openPlay("1001", 1).page
        fun name() = page.videoSceneView!!.pageView().currentChildManager?.getBlock(PlayNameBlock::class.java)?.view as TextView?
        waitFor("the play's name") { name()?.text == "归来之日" }
        name()!!.performClick()
        // Added to left so closePages destroys it if the test ends first.
        val detail = PlayerTestSupport.started(ShortPlayDetailActivity::class.java).also { PlayerTestSupport.left += it }
        assertEquals(listOf("归来之日", "离家十年的女儿回到了小城。"), PlayerTestSupport.texts(detail.get().window.decorView))
        // Destroyed here so only one detail page is up when the picker's title opens another; it
        // stays in left, and closePages runs each teardown inside runCatching.
        detail.pause().stop().destroy()

        val picker = openPicker(page)
        waitFor("the title") { picker.titleView.text == "归来之日" }
        picker.titleView.performClick()
        val again = PlayerTestSupport.started(ShortPlayDetailActivity::class.java).also { PlayerTestSupport.left += it }
        assertEquals(listOf("归来之日", "离家十年的女儿回到了小城。"), PlayerTestSupport.texts(again.get().window.decorView))
    }

    @Test
    fun anEpisodePausedSwipedAwayAndBackGoesOnWhereItWasPaused() {
        val pager = openPlay("1001", 2).page.videoSceneView!!.pageView()
        // The episode is read from the ExternalVideoModel the player's data source carries, not
        // from the pager's index.
        fun playing(order: Int) = pager.player?.isPlaying == true &&
            (pager.player?.dataSource?.getExtra("extra_video_model") as? ExternalVideoModel)?.episodesOrder == order
        waitFor("episode 2") { playing(2) }
        // Three seconds of play put the pause position well past the start, so a restart from zero
        // would fail the last check.
        PlayerTestSupport.play(3_000)
        pager.currentChildManager!!.getData(VideoView::class.java)!!.performClick()
        waitFor("paused") { pager.player?.isPaused == true }
        val pausedAt = pager.player!!.currentPosition
        pager.swipeToNextVideo()
        waitFor("episode 3") { playing(3) }
        // Index 1 is expected to hold episode 2, as the wait after it checks.
        pager.swipeToSpecifiedVideo(1, true)
        waitFor("episode 2 again") { playing(2) }
        // A position not below pausedAt shows playback went on from the pause instead of starting
        // over.
        assertTrue("from $pausedAt, now at ${pager.player!!.currentPosition}", pager.player!!.currentPosition >= pausedAt)
    }

    @Test
    fun thePickerReadsACompletePlayAsComplete() {
        // 100 coins: episode 5 of 归来之日 (complete, 12 episodes) is bought on sight, and its reload gives the picker the play's info
        val page = openPlay("1001", 5).page
        // The purchase is seen as episode 5's canPlay turning 1 in the data source.
        waitFor("episode 5 bought") { page.viewModel!!.dataSource.value!!.filterIsInstance<ExternalVideoModel>().any { it.episodesOrder == 5 && it.canPlay == 1 } }
        // The picker is opened only after the reload, so its state text comes from the reloaded
        // play info.
        assertEquals("已完结 共12集", openPicker(page).stateView.text.toString())
    }

    @Test
    fun theUnlockButtonKeepsTheCheckoutsTextBackFromTheBackground() {
        VisitorAccount.signIn("visitor_10003") // no coins: episode 5 stays locked
        val opened = openPlay("1001", 5)
        fun button() = opened.page.videoSceneView!!.pageView().currentChildManager?.getBlock(PlayUnlockBlock::class.java)?.view
            ?.findViewById<TextView>(R.id.tv_unlock)
        // isShown is true only when the button and every parent up the tree are visible.
        waitFor("the unlock button") { button()?.isShown == true }
        PlayerTestSupport.play(1000)
        opened.controller.pause().stop() // Home, and back
        // restart, start, resume is the order an activity goes through coming back from stop.
        opened.controller.restart().start().resume()
        PlayerTestSupport.play(500)
        // After coming back, the button must still show the checkout's text.
        assertEquals("解锁本集", button()!!.text.toString())
    }

    @Test
    fun aTrialEpisodeStopsAtItsTryDurationWithTheTryWatchGuideAndAnotherCannotBeTried() {
        VisitorAccount.signIn("visitor_10003") // no coins: a locked episode is not bought on sight
        val page = openPlay("1003", 8).page
        waitFor("no trial toast") { ShadowToast.getTextOfLatestToast() == "本集不支持试看" }

        val pager = page.videoSceneView!!.pageView()
        fun guide() = pager.currentChildManager?.getData(TryWatchBlock::class.java)?.view
        // getPositionByOrder maps order 7 to its pager index; the !! fails the test if the play
        // has no episode 7.
        pager.swipeToSpecifiedVideo(page.viewModel!!.getPositionByOrder("1003", 7)!!, false)
        waitFor("trial playing") { pager.player?.isPlaying == true && guide()?.isShown == true }
        assertEquals("山海小馆", PlayerTestSupport.texts(guide()!!).first())
        var reached = 0L
        // Each poll stores the player's position, so reached holds the one seen when playback
        // stopped.
        waitFor("trial end") { pager.player?.let { reached = it.currentPosition }; pager.player?.isPlaying != true }
        // The trial must stop within 500 ms of 10_000 ms.
        assertEquals(10_000.0, reached.toDouble(), 500.0)
        // Once the trial ends, the guide is no longer shown.
        assertFalse(guide()!!.isShown)
    }

    @Test
    fun adFirstTryWatchCountdownClicksTheAdButtonWhenItEnds() {
        // Turned on before the play opens, so the page starts with the switch set.
        autoPlayPreviewAd(true)
        VisitorAccount.signIn("visitor_10003")
        val page = openPlay("1003", 8).page
        val pager = page.videoSceneView!!.pageView()
        pager.swipeToSpecifiedVideo(page.viewModel!!.getPositionByOrder("1003", 7)!!, false)
        val countdown = { pager.currentChildManager?.getData(TryWatchBlock::class.java)?.view?.findViewById<TextView>(R.id.tv_try_watch_right_btn) }
        // The countdown is matched by the end of its text; the seconds before it change as it
        // runs.
        waitFor("countdown") { countdown()?.text?.endsWith("s后 试看结束") == true }
        // The flag turns true once the countdown's end has pressed the ad button as a trial's
        // unlock.
        waitFor("the ad button's click: unlock by ad, as a trial's") { page.viewModel!!.isTryUnlockAdFirst }
    }

    /** The start configuration kept on the device: whether a trial plays the unlock ad by itself when it ends. */
    private fun autoPlayPreviewAd(on: Boolean) {
        // Saves the configuration JSON under config in the app_init_config store; the request
        // below loads it so pages opened after it see the switch.
        AppInitConfigProvider.obtainEditor("app_init_config")
            .putString("config", """{"app_strategy_cfg":{"preview_page_automatical_play_switch":${if (on) 1 else 0}}}""")
        // runBlocking waits for the configuration to load before the test opens a page.
        runBlocking { MainProviderObj.requestAppInitConfig() }
    }
}
