/*
 * Fetches both registered SDK providers and checks which fetcher each returns for splash and
 * self-render requests built on one "SPLASH" flow. Each provider loads both kinds, and every
 * success callback adds its list to loaded. After idling, those lists are flattened and must hold
 * two splash and two self-render entities. Each splash entity is then rendered into a fresh
 * container, and its onAdShow records the ad source in provider order.
 */
package com.torbedor.shortplay.ad

import android.widget.FrameLayout
import com.cy.common.base.constant.SplashAdType
import com.cy.common.base.creative.selfrender.ISelfRenderEntity
import com.cy.common.base.creative.splash.ISplashEntity
import com.cy.common.base.creative.splash.ISplashListener
import com.cy.common.base.load.FlowLoadParam
import com.cy.common.base.load.LoadMode
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.common.base.sdk.ISDKProvider
import com.cy.library.autowired.api.ProviderManager
import com.cy.sdk.baidu.fetcher.BaiduSelfRenderFetcher
import com.cy.sdk.baidu.fetcher.BaiduSplashFetcher
import com.cy.sdk.ks.fetcher.KSSelfRenderFetcher
import com.cy.sdk.ks.fetcher.KSSplashFetcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashAndSelfRenderFetcherTest {
    @Test
    fun providersChooseTheSplashAndSelfRenderFetchersTheyServe() {
        AdTestSupport.provider()
        val activity = AdTestSupport.activity()
        // Destructuring takes the first two instances in the order getAllInstances returns them;
        // the assertions below expect Baidu first and Kuaishou second.
        val (baidu, ks) = ProviderManager.getAllInstances<ISDKProvider>()
        val flow = FlowLoadParam.Builder(LoadMode.LoadToReturn).setContext(activity).setRequestPos("SPLASH").build()
        // Builds a fresh fetch parameter per call on the shared flow, tagged with that provider's
        // SDK name and the requested ad type.
        fun param(provider: ISDKProvider, type: String) = FetcherLoadParam(flow).apply {
            codeId = "1185400009"
            adSource = provider.getSDKName()
            adType = type
        }
        val loaded = mutableListOf<Any>()
        val shown = mutableListOf<String>()
        for (provider in listOf(baidu, ks)) {
            // The success lambda appends the non-null result, and failures are ignored, so a
            // failed load only shows up in the counts below.
            provider.getSplashFetcher(param(provider, SplashAdType.SPLASH))!!.loadAd({ loaded += it!!; Unit }, { Unit })
            provider.getSplashFetcher(param(provider, SplashAdType.SELF_RENDER))!!.loadAd({ loaded += it!!; Unit }, { Unit })
        }
        assertEquals(BaiduSplashFetcher::class.java, baidu.getSplashFetcher(param(baidu, SplashAdType.SPLASH))!!.javaClass)
        assertEquals(BaiduSelfRenderFetcher::class.java, baidu.getSplashFetcher(param(baidu, SplashAdType.SELF_RENDER))!!.javaClass)
        assertEquals(KSSplashFetcher::class.java, ks.getSplashFetcher(param(ks, SplashAdType.SPLASH))!!.javaClass)
        assertEquals(KSSelfRenderFetcher::class.java, ks.getSelfRenderFetcher(param(ks, SplashAdType.SELF_RENDER))!!.javaClass)
        AdTestSupport.idle()
        // Each success result is a list of entities, so loaded is flattened before counting by
        // type.
        val ads = loaded.flatMap { it as List<*> }
        assertEquals(2, ads.filterIsInstance<ISplashEntity>().size)
        assertEquals(2, ads.filterIsInstance<ISelfRenderEntity>().size)
        ads.filterIsInstance<ISplashEntity>().forEach { splash ->
            val container = FrameLayout(activity).also { activity.setContentView(it) }
            splash.renderSplash(container, object : ISplashListener {
                override fun onAdShow() {
                    shown += splash.adSource
                }

                override fun onAdClick() {}
                override fun onAdClose() {}
            })
            AdTestSupport.idle()
            assertTrue(container.childCount == 1)
        }
        // The show order follows the render loop, which follows the load order baidu then ks.
        assertEquals(listOf("baidu", "kuaishou"), shown)
    }
}
