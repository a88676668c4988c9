package com.torbedor.eva.share

import android.os.Looper
import com.torbedor.app.account.impl.VisitorAccount
import com.torbedor.app.net.TestBackend
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.share.api.IShareProvider
import com.torbedor.eva.share.api.ShareEventListener
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport
import com.torbedor.shortplay.feed.impl.player.block.PlayShareBlock
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WXShareWithoutWeChatTest {

    @Test
    fun sharingAPlayWithoutWeChatToastsAndFails() {
        val server = TestBackend.start()
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val video = ExternalVideoModel().apply {
                collectionInfo = VideoModel.CollectionInfo().apply { playId = "1001"; playName = "剧" }
            }
            val results = ArrayList<String>()
            IShareProvider.insOrNull()!!.shareVideo(activity, video, object : ShareEventListener {
                override fun onShareSuccess() { results += "success" }
                override fun onShareFail() { results += "fail" }
            })
            for (i in 0 until 50) {
                shadowOf(Looper.getMainLooper()).idle()
                if (results.isNotEmpty()) break
                Thread.sleep(100)
            }
            assertEquals(listOf("fail"), results)
            assertEquals("暂时只支持微信分享", ShadowToast.getTextOfLatestToast())
        } finally {
            server.stop()
        }
    }

    @Test
    fun thePlayerPagesShareEntrySharesThePlayTheSameWay() {
        val server = TestBackend.start()
        try {
            VisitorAccount.signIn("visitor_10001")
            val page = PlayerTestSupport.openPlay("1001", 1).page
            val share = page.videoSceneView!!.pageView().currentChildManager!!.getBlock(PlayShareBlock::class.java)!!.view
            share.performClick()
            PlayerTestSupport.waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "暂时只支持微信分享" }
        } finally {
            PlayerTestSupport.closePages()
            server.stop()
        }
    }
}
