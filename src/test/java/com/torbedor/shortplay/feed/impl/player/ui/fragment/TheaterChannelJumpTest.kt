/*
 * Checks that a value emitted on FeedProviderImpl.channelJumpFlow moves the theater's content
 * pager to the matching channel ("new" to page 2). The emit happens only once all three channel
 * pages exist.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import androidx.lifecycle.lifecycleScope
import com.torbedor.shortplay.feed.impl.player.provider.FeedProviderImpl
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.openTheater
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.waitFor
import kotlinx.coroutines.launch
import org.junit.Rule
import org.junit.Test
import com.torbedor.shortplay.feed.impl.player.BackendRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TheaterChannelJumpTest {
    @get:Rule
    val backend = BackendRule(visitor = null)

    @Test
    fun aChannelJumpSwitchesTheTheaterToThatChannel() {
        val (_, theater) = openTheater()
        val pager = theater.contentView!!.viewPager2!!
        waitFor { pager.adapter!!.itemCount == 3 }
        // What IPlayerProvider.gotoContentStoreChannel emits.
        theater.lifecycleScope.launch { FeedProviderImpl.channelJumpFlow.emit("new") }
        waitFor({ pager.currentItem }) { pager.currentItem == 2 }
    }
}
