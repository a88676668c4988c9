/*
 * Checks that VodInit.init, run on the Robolectric application, passes the host's channel, version
 * and region and the application itself to VolcPlayerInit, and reads them back through its
 * getters.
 */
package com.torbedor.app.shortvideo.init.vod

import com.bytedance.playerkit.player.volcengine.VolcPlayerInit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VodInitTest {
    @Test
    fun handsTheHostsChannelAndVersionToThePlayerKit() {
        val app = RuntimeEnvironment.getApplication()
        VodInit.init(app)
        val info = VolcPlayerInit.getAppInfo()
        // The three app-info values are compared as one list, so a failure shows all of them
        // together.
        assertEquals(listOf("421070", "30072", "china"), listOf(info.appChannel, info.appVersion, info.appRegion))
        assertEquals(app, VolcPlayerInit.getContext())
    }
}
