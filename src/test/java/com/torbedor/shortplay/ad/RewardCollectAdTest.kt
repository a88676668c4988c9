/*
 * Checks that the reward-collect position keeps its activity while a reward ad loads, and drops it
 * once the load has finished.
 */
package com.torbedor.shortplay.ad

import com.torbedor.shortplay.ad.manager.RewardCollectAdPosManager
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardCollectAdTest {
    @Test
    fun collectPositionPreloadsARewardAdAndStops() {
        val activity = AdTestSupport.activity()
        val manager = AdTestSupport.provider().getAdPosManager(activity, posType = "ad_type_reward_collect")
            as RewardCollectAdPosManager
        // Right after loadAd, before the looper runs, the activity must still be held.
        manager.loadAd(activity, null)
        assertNotNull(manager.mActivity)
        AdTestSupport.idle()
        // Loaded: the position lets go of the activity and schedules no retry.
        assertNull(manager.mActivity)
    }
}
