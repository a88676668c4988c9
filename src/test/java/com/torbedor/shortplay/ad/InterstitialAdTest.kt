package com.torbedor.shortplay.ad

import android.os.Bundle
import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.shortplay.feed.impl.player.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterstitialAdTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun paidInsertAdIsShownOnTheEpisodesPage() {
        val tasks = AdTestSupport.tasks()
        val activity = AdTestSupport.activity()
        val manager = AdTestSupport.provider().getAdPosManager(activity, adSlotType = "ad_type_interstitial")!!
        val replies = AdTestSupport.Replies()
        manager.transact(callback = replies)
        manager.setExtras(Bundle().apply {
            putBoolean("is_episodes_detail_page", true)
            putBoolean("is_show_dialog", false)
        })
        val task = ADTaskInfo(id = "paid_insert", reward_limit_count = 1, ad_cnt = 1, ad_ratio = 1)
        manager.onAdShow(activity, Bundle().apply { putParcelable("ad_task_info", task) })
        AdTestSupport.idle()
        AdTestSupport.clickClose(activity)
        assertEquals(listOf("ad_show", "ad_close"), replies.actions)
        assertFalse(tasks.checkAdCanShow(task)) // the one show the task allows is counted
    }
}
