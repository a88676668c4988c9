/*
 * Tests what back does on the player page. On the first visit a guide dialog asks to collect the
 * play; once the play is collected, back opens a carousel of recommended plays instead. Both
 * happen in order within one test, because the collect made on the first visit is what the second
 * visit reads from the server. The carousel's current card plays a preview, its go-watch button
 * starts the player for the shown play with its scene, and its close finishes the page. A second
 * test checks that the on-screen back button shows the same guide.
 */
package com.torbedor.shortplay.feed.impl.player.ui.dialog

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torbedor.app.account.impl.VisitorAccount
import com.torbedor.app.net.TestBackend
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport
import com.torbedor.shortplay.feed.impl.player.ui.dialog.adapter.ShortVideoCardPagerAdapter
import com.torbedor.stub.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ShortVideoRetainDialogFragmentTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestBackend.start()
        VisitorAccount.signIn("visitor_10001")
    }

    @After
    fun tearDown() {
        PlayerTestSupport.closePages()
        server.stop()
    }

    @Test
    fun backFromAPlayAsksToCollectItThenOffersTheRecommendedPlays() {
        val first = PlayerTestSupport.openPlay("1001", 1)
        // Back is pressed only once playback has started.
        PlayerTestSupport.waitFor("playing") { first.page.videoSceneView!!.pageView().player?.isPlaying == true }
        first.activity.onBackPressed()
        val guide = ShadowDialog.getLatestDialog()
        assertTrue(guide is CollectGuideDialog && guide.isShowing)
        // The guide keeps the page open until one of its choices is made.
        assertFalse(first.activity.isFinishing)
        PlayerTestSupport.texts(guide!!.window!!.decorView).let { assertEquals(listOf("喜欢这部剧吗？收藏后可在追剧中找到", "收藏并退出", "直接退出"), it) }
        (guide.window!!.decorView.touchables.first { (it as? TextView)?.text == "收藏并退出" }).performClick()
        PlayerTestSupport.waitFor("collected and left") { first.activity.isFinishing }

        val again = PlayerTestSupport.openPlay("1001", 1)
        val player = again.activity
        // Waits both for the collected status read from the server and for playback to start.
        PlayerTestSupport.waitFor("the play shown collected") {
            (again.page.currentShowVideoData as? ExternalVideoModel)?.collect?.status == true && again.page.videoSceneView!!.pageView().player?.isPlaying == true
        }
        player.onBackPressed()
        var dialog: ShortVideoRetainDialogFragment? = null
        PlayerTestSupport.waitFor("the carousel") {
            // Looked up again on every poll, since the fragment is not there right after back is
            // pressed.
            dialog = player.supportFragmentManager.fragments.filterIsInstance<ShortVideoRetainDialogFragment>().firstOrNull()
            dialog?.view?.findViewById<View>(R.id.root_container)?.visibility == View.VISIBLE
        }
        assertFalse(player.isFinishing)
        // One card per recommended play: the dialog asks for 5, the server has 3 (paged endlessly as 5 pages).
        val pager = dialog!!.requireView().findViewById<ViewPager2>(R.id.viewpager_videos)
        val cards = pager.adapter as ShortVideoCardPagerAdapter
        // Real positions 0 to 2 map to the three plays in server order.
        assertEquals(listOf("1001", "1002", "1003"), (0 until cards.getRealVideoCount()).map { cards.getVideoModelAtRealPosition(it)?.collectionInfo?.playId })
        // 5 pager items for 3 plays, the endless paging.
        assertEquals(5, cards.itemCount)

        // The current card previews its video: the cover gives way to the playing video.
        val card = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
        // The cover going away marks the preview as started.
        PlayerTestSupport.waitFor("the preview") { card.findViewById<View>(R.id.iv_cover).visibility == View.GONE }
        card.findViewById<View>(R.id.tv_go_watch).performClick()
        val started = shadowOf(player.application).nextStartedActivity
        // mapToRealPosition folds the pager's item index back onto one of the three plays, so the
        // expected id follows whichever card is current.
        val shown = cards.getVideoModelAtRealPosition(cards.mapToRealPosition(pager.currentItem))?.collectionInfo?.playId
        assertEquals(shown, started.getStringExtra("episodesId"))
        // The started player also carries the carousel's scene in its videoInfo bundle.
        assertEquals("pop_exsecplayer", started.getBundleExtra("videoInfo")!!.getString("from_scene"))

        dialog!!.requireView().findViewById<View>(R.id.iv_close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog!!.isAdded)
        // Closing the carousel removes the dialog and finishes the page with it.
        assertTrue(player.isFinishing)
    }

    @Test
    fun theOnScreenBackButtonAsksToCollectThePlayAsBackDoes() {
        val shown = PlayerTestSupport.openPlay("1001", 1)
        PlayerTestSupport.waitFor("playing") { shown.page.videoSceneView!!.pageView().player?.isPlaying == true }
        shown.page.requireView().findViewById<View>(R.id.iv_back).performClick()
        val guide = ShadowDialog.getLatestDialog()
        assertTrue(guide is CollectGuideDialog && guide.isShowing)
        assertFalse(shown.activity.isFinishing)
    }
}
