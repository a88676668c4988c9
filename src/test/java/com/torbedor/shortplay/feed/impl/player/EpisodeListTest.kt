/*
 * Opens play 1002 at order 3 and follows the episode list. It checks that playback advances and
 * that the first page holds 30 episodes, idle placeholders and a trailing recommendation. It
 * swipes past a possible in-feed ad to episode 4, then checks that a page load fails while the
 * backend is down and succeeds after restart. Last, it checks the end recommendation text. The
 * list, at and placeholder lambdas re-read the view model on each call because the list grows as
 * pages load.
 */
package com.torbedor.shortplay.feed.impl.player

import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.play
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.waitFor
import com.torbedor.shortplay.feed.impl.player.bean.ADVodItem
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesItemPlaceholderData
import com.torbedor.shortplay.feed.impl.player.bean.PlayEndRecommendBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EpisodeListTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun opensAtTheOrderLoadsPagesSwipesAndEndsWithTheRecommendation() {
        val page = PlayerTestSupport.openPlay("1002", 3).page
        val pageView = page.videoSceneView!!.pageView()
        val list = { page.viewModel!!.dataSource.value!! }
        // Maps an episode order to its adapter position; the !! fails the test if that order is
        // not in the list.
        val at = { order: Int -> page.viewModel!!.getPositionByOrder("1002", order)!! }
        val placeholder = { order: Int -> list()[at(order)] as? EpisodesItemPlaceholderData }
        play(1_000)
        assertEquals(at(3), pageView.viewPager().currentItem)
        // Media ids read "v", the play id and the order in three digits: order 3 gives "v1002003",
        // order 4 "v1002004".
        assertEquals("v1002003", pageView.player!!.dataSource.mediaId)
        val position = pageView.player!!.currentPosition
        play(500)
        assertTrue(pageView.player!!.currentPosition > position)
        // The first page of 30 episodes, placeholders for orders 31..40, the recommendation last.
        assertEquals(30, list().count { it is ExternalVideoModel })
        assertEquals(EpisodesItemPlaceholderData.Type.Idle, placeholder(31)!!.type)
        assertTrue(list().last() is PlayEndRecommendBean)

        pageView.swipeToNextVideo()
        play(1_500)
        // An in-feed ad may stand between two episodes.
        if (page.currentShowVideoData is ADVodItem) pageView.swipeToNextVideo().also { play(1_500) }
        assertEquals("v1002004", pageView.player!!.dataSource.mediaId)
        assertTrue(pageView.player!!.isPlaying)

        // Nearing the loaded end while the server is down: the next page fails (after the retries).
        backend.server.stop()
        // Jumping without smooth scroll to episode 30 brings the unloaded orders near and triggers
        // the next page request.
        pageView.viewPager().setCurrentItem(at(30), false)
        waitFor("failed page") { placeholder(31)?.type == EpisodesItemPlaceholderData.Type.Error }
        // Back up: showing a failed placeholder asks again.
        backend.restart()
        // Showing the failed placeholder itself is what triggers the new request.
        pageView.viewPager().setCurrentItem(at(31), false)
        waitFor("orders 31..40") { list().count { it is ExternalVideoModel } == 40 }

        // The recommendation is the last item, so its page is reached by the last index.
        pageView.viewPager().setCurrentItem(list().lastIndex, false)
        play(500)
        assertTrue(PlayerTestSupport.texts(pageView).contains("本剧已播完，为你推荐"))
    }
}
