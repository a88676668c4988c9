package com.torbedor.app.shortvideo.init.vod

import android.content.Context
import com.bytedance.playerkit.player.volcengine.VolcPlayerInit
import com.torbedor.app.host.api.IHost.PATH as HOST_PATH
import com.torbedor.app.host.api.IHost
import com.torbedor.router.api.Router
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
        if (Router.getInstance().getProvider(HOST_PATH) == null) Router.getInstance().registerProvider(HOST_PATH, object : IHost {
            override fun getAppName() = "短剧"
            override fun getAppNameSample() = appName
            override fun getApplicationContext(): Context = app
            override fun getChannelId() = "421070"
            override fun getDG() = 3
            override fun getInnerVersion() = 103007018
            override fun isDebug() = false
            override fun updateUrlParams(params: MutableMap<String, String>) {}
            override fun getVersionCode() = 30072
            override fun getVersionName() = "3.0.7.2"
        })
        VodInit.init(app)
        val info = VolcPlayerInit.getAppInfo()
        assertEquals(listOf("421070", "30072", "china"), listOf(info.appChannel, info.appVersion, info.appRegion))
        assertEquals(app, VolcPlayerInit.getContext())
    }
}
