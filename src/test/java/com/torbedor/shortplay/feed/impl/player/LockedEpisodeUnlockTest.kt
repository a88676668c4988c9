package com.torbedor.shortplay.feed.impl.player

import android.view.View
import com.torbedor.app.account.impl.VisitorAccount
import com.torbedor.app.net.TestBackend
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.openPlay
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.texts
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.waitFor
import com.torbedor.shortplay.feed.impl.player.block.PlayUnlockBlock
import com.torbedor.stub.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Play 1001 opened at its episode 5 (4 free) by a user with no coins, so the episode stays locked. */
@RunWith(RobolectricTestRunner::class)
class LockedEpisodeUnlockTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestBackend.start()
        VisitorAccount.signIn("visitor_10003")
    }

    @After
    fun tearDown() = server.stop()

    private fun episode(pageView: ShortVideoPageView) =
        pageView.currentChildManager?.getData(VideoModel::class.java) as? ExternalVideoModel

    /** The opened play's pager, once its current page is episode 5 with its unlock block up. */
    private fun lockedPage(): Pair<PlayerTestSupport.Opened, View> {
        val opened = openPlay("1001", 5)
        val pageView = opened.page.videoSceneView!!.pageView()
        waitFor("episode 5 shown") { episode(pageView)?.collectionInfo?.order == 5 }
        val unlock = pageView.currentChildManager!!.getBlock(PlayUnlockBlock::class.java).view!!
        waitFor("unlock offer") { "看1个视频解锁2集" in texts(unlock) }
        return opened to unlock
    }

    @Test
    fun lockedEpisodeShowsPriceBalanceAndUnlockButtons() {
        val (_, unlock) = lockedPage()
        assertEquals(listOf("本集价格 30 映币", "账户余额 0 映币", "解锁本集", "看1个视频解锁2集"), texts(unlock))
    }
}
