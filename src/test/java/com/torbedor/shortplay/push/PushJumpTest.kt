/*
 * Checks that a launcher intent carrying the push extras opens the episode player on the play
 * named in them. The extras give the player target page and play id 1002. Privacy agreement and
 * network permission are set before the activity is built. The test waits until the player's view
 * model has data before it reads the first video item.
 */
package com.torbedor.shortplay.push

import android.content.Intent
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.main.api.provider.IPrivacyProvider
import com.torbedor.shortplay.feed.impl.player.BackendRule
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.waitFor
import com.torbedor.shortplay.push.api.PushJump
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushJumpTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun anOpenedPushWithAPlayIdOpensThatPlay() {
        IPrivacyProvider.insOrNull()!!.run { setPrivacyAgreed(true); setNetworkAllowed(true) }
        // The notification's intent starts the launcher's activity with the push extras.
        val push = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .putExtra(PushJump.KEY_IS_FROM_PUSH, true)
            .putExtra(PushJump.KEY_NAV_PAGE, PushJump.TargetPage.player.value)
            .putExtra(PushJump.KEY_NAV_TO_EPISODES_PLAY_ID, "1002")
        Robolectric.buildActivity(MainActivity::class.java, push).setup().also { PlayerTestSupport.left += it }
        // The player is looked up right after setup; only the intent's extras lead to it, with no
        // tap in the test.
        val page = PlayerTestSupport.startedPlayer().page
        waitFor("the play's episodes") { !page.viewModel?.dataSource?.value.isNullOrEmpty() }
        val first = page.viewModel!!.dataSource.value!!.filterIsInstance<ExternalVideoModel>().first()
        assertEquals("1002", first.collectionInfo?.playId)
    }
}
