package com.torbedor.shortplay.ad

import com.baidu.mobads.sdk.api.BDAdConfig
import com.cy.common.base.sdk.ISDKProvider
import com.cy.library.autowired.api.ProviderManager
import com.cy.sdk.baidu.init.BaiduSDKInit
import com.cy.sdk.baidu.provider.BaiduProvider
import com.cy.sdk.ks.init.KSSDKInit
import com.cy.sdk.ks.provider.KSProvider
import com.kwad.sdk.api.KsAdSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdSdkInitTest {
    @Test
    fun initSdkStartsTheBaiduAndKuaishouSdksThroughTheProviders() {
        AdTestSupport.provider()
        AdTestSupport.idle()
        val providers = ProviderManager.getAllInstances<ISDKProvider>()
        assertEquals(listOf(BaiduProvider::class.java, KSProvider::class.java), providers.map { it.javaClass })
        assertTrue(BaiduSDKInit.isSdkInit() && BDAdConfig.isInitialized())
        assertTrue(KSSDKInit.isSdkInit())
        assertNotNull(KsAdSDK.getLoadManager())
    }
}
