package com.torbedor.shortplay.feed.impl.player

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.ClickEvent
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogFragment
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogView
import com.torbedor.base.bean.IEpisodesItemData
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.openPlay
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.waitFor
import com.torbedor.shortplay.feed.impl.player.ui.fragment.EpisodesDetailsFeedFragment
import com.torbedor.shortplay.feed.impl.player.ui.fragment.PlaySpeedSelectDialog
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayerControlsTest {
    @get:Rule
    val backend = BackendRule()

    private val opened = ArrayList<PlayerTestSupport.Opened>()

    private fun open(playId: String, order: Int) = openPlay(playId, order).also { opened += it }

    /** Closes the pages (a resumed page left behind keeps collecting the shared speed state) and forgets the picked speed, which lives for the process. */
    @After
    fun closePages() {
        opened.forEach { runCatching { it.controller.pause().stop().destroy() } }
        PlayerTestSupport.play(100)
        EpisodesDetailsFeedViewModel._uiState.resetReplayCache()
    }

    private fun EpisodesDetailsFeedFragment.playerSpeed() = videoSceneView?.pageView()?.controller()?.player()?.speed

    @Test
    fun speedMenuSwitchesThePlayerAndAReopenedPlayKeepsIt() {
        val first = open("1001", 1)
        val speed = first.activity.findViewById<TextView>(R.id.tv_speed)
        waitFor("server default speed") { speed.text == "2.0X" && first.page.playerSpeed() == 2f }

        speed.performClick()
        waitFor("speed menu") { first.page.childFragmentManager.findFragmentByTag("VIDEO_CHOOSE_SPEED") is PlaySpeedSelectDialog }
        val menu = first.page.childFragmentManager.findFragmentByTag("VIDEO_CHOOSE_SPEED") as PlaySpeedSelectDialog
        menu.requireView().findViewById<TextView>(R.id.tv_150).performClick()
        waitFor("speed 1.5") { speed.text == "1.5X" && first.page.playerSpeed() == 1.5f }
        assertEquals("倍速已切换到1.5X", ShadowToast.getTextOfLatestToast())
        first.controller.pause().stop().destroy()

        val again = open("1003", 1)
        val speedAgain = again.activity.findViewById<TextView>(R.id.tv_speed)
        waitFor("kept speed") { speedAgain.text == "1.5X" && again.page.playerSpeed() == 1.5f }
    }

    @Test
    fun episodePickerShowsTabsOfThirtyAndATapJumpsToThatEpisode() {
        val page = open("1002", 1).page
        page.videoSceneView!!.pageView().currentChildManager!!.putData(ClickEvent.KEY, ClickEvent("episodes_set"))
        waitFor("picker") { page.childFragmentManager.findFragmentByTag(ShortVideoSelectionDialogFragment.TAG)?.view != null }
        val picker = page.childFragmentManager.findFragmentByTag(ShortVideoSelectionDialogFragment.TAG)!!.requireView() as ShortVideoSelectionDialogView
        assertEquals(listOf("1-30", "31-40"), PlayerTestSupport.texts(picker.tabView))
        assertEquals(30, picker.shownEpisodes.size)

        picker.selectTab(1, notify = true)
        val grid = picker.getChildAt(2) as RecyclerView
        waitFor("tab 31-40") { grid.layout(0, 0, 1080, 1200); grid.childCount == 10 }
        grid.getChildAt(4).performClick()
        waitFor("episode 35") { (page.currentShowVideoData as? IEpisodesItemData)?.episodesOrder == 35 }
        assertEquals(page.viewModel!!.getPositionByOrder("1002", 35), page.videoSceneView!!.pageView().mViewPager.currentItem)
    }
}
