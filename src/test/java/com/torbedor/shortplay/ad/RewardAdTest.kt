/*
 * Drives the reward-ad position manager from the provider through loading, showing, reward and
 * close under Robolectric, and checks the replies its callback records. The first test sets the
 * position and starts the transaction before asking for the show. It then idles until the Baidu
 * reward video exists, lets 3000 ms pass and closes it. The second test swaps the SDK strategy for
 * one whose only entry for its position has an empty codeId, and expects nothing but a failure
 * reply.
 */
package com.torbedor.shortplay.ad

import android.os.Bundle
import com.cy.common.base.context.SDKContext
import com.cy.common.base.creative.AbsAdEntity
import com.cy.common.base.init.CYAdSDK
import com.cy.sdk.baidu.entity.rewardvideo.BaiduRewardVideoAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardAdTest {
    @Test
    fun rewardVideoIsLoadedAndShownThroughTheProviderChain() {
        val activity = AdTestSupport.activity()
        val manager = AdTestSupport.provider().getAdPosManager(activity, adSlotType = "ad_type_reward")!!
        val replies = AdTestSupport.Replies()
        manager.setPos("VIDEO_AGAIN")
        // The position and callback must be in place before onAdShow, since the replies asserted
        // below arrive through this callback.
        manager.transact(callback = replies)
        manager.onAdShow(activity, Bundle())
        AdTestSupport.idle()
        val video = AdTestSupport.rewardVideo()
        AdTestSupport.idle(3000)
        AdTestSupport.close(video)
        // "ad_over" is filtered out because only the order of show, reward and close is checked.
        assertEquals(listOf("ad_show", "ad_reward", "ad_close"), replies.actions.filter { it != "ad_over" })
        // The first object attached to the reward reply is the ad entity; its material tells a
        // landing-page ad from a download ad.
        val ad = replies.objects["ad_reward"]!![0] as BaiduRewardVideoAd
        val material = (ad as AbsAdEntity).adMaterialInfo!!
        assertTrue(material.landingUrl.contains("pid=8739201"))
        assertFalse(material.isDownloadAd)
    }

    @Test
    fun rewardRepliesFailWhenTheSlotHasNoId() {
        val activity = AdTestSupport.activity()
        val manager = AdTestSupport.provider().getAdPosManager(activity, adSlotType = "ad_type_reward")!!
        val config = SDKContext.initConfig!!
        // Kept so the original strategy can be put back after the override.
        val strategy = config.strategyJson
        config.strategyJson = """{"pos":{"CLOSE_RETAIN_POP_UP_INSPIRE":[{"source":"baidu","codeId":""}]}}"""
        // loadStrategy is called after each change of strategyJson, both to apply the empty-codeId
        // table and to restore the saved one.
        CYAdSDK.loadStrategy("")
        val replies = AdTestSupport.Replies()
        manager.setPos("CLOSE_RETAIN_POP_UP_INSPIRE")
        manager.transact(callback = replies)
        manager.onAdShow(activity, Bundle())
        AdTestSupport.idle()
        // Restored before the assertion, so a failing assert still leaves the normal strategy for
        // other tests.
        config.strategyJson = strategy
        CYAdSDK.loadStrategy("")
        assertEquals(listOf("ad_fail"), replies.actions)
    }
}
