package com.torbedor.shortplay.feed.impl.player.ui.dialog

import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torbedor.app.net.TestBackend
import com.torbedor.app.net.waitFor
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.router.api.Router
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.stub.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class ShortVideoRetainDialogFragmentTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestBackend.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun recommendedPlaysShowAsCardsAndATapOpensThePlay() {
        // The player page's provider records the play it is asked to open.
        val opened = mutableListOf<Pair<String, Bundle?>>()
        if (IPlayerProvider.insOrNull() == null) {
            Router.getInstance().registerProvider(IPlayerProvider.PATH, Proxy.newProxyInstance(
                IPlayerProvider::class.java.classLoader, arrayOf(IPlayerProvider::class.java)
            ) { _, method, args ->
                if (method.name == "goEpisodesPlay") opened += args[1] as String to args[2] as Bundle?
                if (method.returnType == Boolean::class.javaPrimitiveType) false else null
            })
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var closed = false
        val dialog = ShortVideoRetainDialogFragment()
        dialog.show(main.supportFragmentManager, null, null) { closed = true }
        waitFor("the cards") { dialog.view?.findViewById<View>(R.id.root_container)?.visibility == View.VISIBLE }

        val pager = dialog.requireView().findViewById<ViewPager2>(R.id.viewpager_videos)
        assertEquals(5, pager.adapter!!.itemCount) // 3 plays, wrapped for endless paging
        val card = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
        // The current card previews its video: the cover gives way to the playing video.
        waitFor("the preview") { card.findViewById<View>(R.id.iv_cover).visibility == View.GONE }
        card.findViewById<View>(R.id.tv_go_watch).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        if (opened.isNotEmpty()) {
            assertEquals("pop_exsecplayer", opened.single().second?.getString("from_scene"))
        } else {
            assertTrue(shadowOf(main.application).nextStartedActivity != null)
        }

        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(closed)
        assertFalse(dialog.isAdded)
    }
}
