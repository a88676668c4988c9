/*
 * Shares a play through IShareProvider from the main page while the TestBackend server runs. The
 * share must report failure and show the WeChat-only toast, since the test environment has no
 * WeChat app installed.
 */
package com.torbedor.eva.share

import android.os.Looper
import com.torbedor.app.net.TestBackend
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.share.api.IShareProvider
import com.torbedor.eva.share.api.ShareEventListener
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
            // Each callback adds its outcome to results, so both a missing reply and an extra one
            // show up in the assertion.
            IShareProvider.insOrNull()!!.shareVideo(activity, video, object : ShareEventListener {
                override fun onShareSuccess() { results += "success" }
                override fun onShareFail() { results += "fail" }
            })
            // Polls up to 50 times, about 5 s in all, idling the main looper each round so
            // callbacks posted from other threads run; it stops at the first result.
            for (i in 0 until 50) {
                shadowOf(Looper.getMainLooper()).idle()
                if (results.isNotEmpty()) break
                Thread.sleep(100)
            }
            // Exactly one callback, the failure, is allowed; a success or a second call fails the
            // test.
            assertEquals(listOf("fail"), results)
            assertEquals("暂时只支持微信分享", ShadowToast.getTextOfLatestToast())
        } finally {
            server.stop()
        }
    }
}
