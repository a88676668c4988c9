/*
 * Checks that the ad provider's initSdk starts the Baidu and Kuaishou SDKs through their
 * ISDKProvider registrations. It also checks that, on a first start, the privacy dialog's agree
 * button starts both SDKs and lets the reward collect position preload. The second test acts as a
 * new process: it resets both SDK init flags, loads an empty strategy, and runs the main page
 * against the TestBackend server.
 */
package com.torbedor.shortplay.ad

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.baidu.mobads.sdk.api.BDAdConfig
import com.cy.common.base.factory.CoreFactory
import com.cy.common.base.sdk.ISDKProvider
import com.cy.library.autowired.api.ProviderManager
import com.cy.sdk.baidu.init.BaiduSDKInit
import com.cy.sdk.baidu.provider.BaiduProvider
import com.cy.sdk.ks.init.KSSDKInit
import com.cy.sdk.ks.provider.KSProvider
import com.kwad.sdk.api.KsAdSDK
import com.torbedor.app.net.TestBackend
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.shortplay.ad.manager.RewardCollectAdPosManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdSdkInitTest {
    @Test
    fun initSdkStartsTheBaiduAndKuaishouSdksThroughTheProviders() {
        AdTestSupport.provider()
        AdTestSupport.idle()
        val providers = ProviderManager.getAllInstances<ISDKProvider>()
        // The providers are compared as an ordered list, so Baidu coming before Kuaishou is part
        // of the check.
        assertEquals(listOf(BaiduProvider::class.java, KSProvider::class.java), providers.map { it.javaClass })
        assertTrue(BaiduSDKInit.isSdkInit() && BDAdConfig.isInitialized())
        assertTrue(KSSDKInit.isSdkInit())
        assertNotNull(KsAdSDK.getLoadManager())
    }

    @Test
    fun agreeingToPrivacyOnAFirstStartStartsBothSdksAndTheCollectPreloadLoads() {
        val server = TestBackend.start()
        try {
            // a new process: no network started yet, no strategy read
            BaiduSDKInit.init = false
            KSSDKInit.init = false
            // Loads an empty JSON strategy so no strategy read in an earlier test shapes this
            // start.
            CoreFactory.getStrategyManager()!!.loadStrategy("{}", null)
            val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup()
            val main = controller.get()
            AdTestSupport.idle()
            // The latest dialog is the privacy prompt; its positive button must read 同意 before it
            // is clicked.
            val agree = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
            assertEquals("同意", agree.text.toString())
            agree.performClick()
            AdTestSupport.idle(1000) // the collect position preloads 1 s after the start
            assertTrue(BaiduSDKInit.isSdkInit() && KSSDKInit.isSdkInit())
            // loaded at once: the position let go of the activity and waits on no retry
            assertNull((main.idPosManager as RewardCollectAdPosManager).mActivity)
            // Takes the main page through pause, stop and destroy before the server stops in the
            // finally block.
            controller.pause().stop().destroy()
        } finally {
            server.stop()
        }
    }
}
