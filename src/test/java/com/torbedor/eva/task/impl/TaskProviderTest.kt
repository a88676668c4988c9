/*
 * Runs ITaskProvider against the TestBackend server. Each test loads the ad task list, takes one
 * task by key, draws its gift for episode 5 of play 1001, and then reads episodes back through
 * EpisodesRepository to see the unlock the server recorded. getAdTaskList must run before
 * getAdTaskInfo, and again after a draw, before the remaining count changes.
 */
package com.torbedor.eva.task.impl

import com.torbedor.app.net.TestBackend
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.task.api.ITaskProvider
import com.torbedor.shortplay.feed.impl.viewmodel.repository.EpisodesRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskProviderTest {
    @Test
    fun theCloseCashierAdsGiftUnlocksEpisodesOnTheServer() = runBlocking {
        val server = TestBackend.start()
        try {
            val tasks = ITaskProvider.insOrNull()!!
            tasks.getAdTaskList()
            val task = tasks.getAdTaskInfo("close_cashier_v2")!!
            assertTrue(tasks.checkAdCanShow(task))
            assertEquals(3, tasks.getAdRemainNum(task))
            // The draw passes the task's act_id, its id and its first unrewarded sub-task's id,
            // then play 1001 and episode 5.
            val gift = tasks.drawGift(task.act_id, task.id, task.unRewardSubTask!!.id!!, "1001", "5")!!.body!!.gift_info!!
            assertEquals("2", gift[0].amount)
            val episodes = EpisodesRepository().getEpisodesVideoItems(hashMapOf("play_id" to "1001", "start_id" to "5", "end_id" to "7"), null)!!
                .videos!!.map { (it as ExternalVideoModel).canPlay }
            // Episodes 5 to 7: the first two now play (1), matching the gift amount of 2, and
            // episode 7 stays at 2.
            assertEquals(listOf(1, 1, 2), episodes)
            tasks.getAdTaskList()
            // The list is loaded again, and one draw has taken the remaining count from 3 down to
            // 2.
            assertEquals(2, tasks.getAdRemainNum(tasks.getAdTaskInfo("close_cashier_v2")))
        } finally {
            server.stop()
        }
    }

    @Test
    fun theKocVipAdsGiftGivesVipTimeTheServerKeeps() = runBlocking {
        val server = TestBackend.start()
        try {
            val tasks = ITaskProvider.insOrNull()!!
            tasks.getAdTaskList()
            val task = tasks.getAdTaskInfo("pop_ad_vip_time")!!
            val gift = tasks.drawGift(task.act_id, task.id, task.unRewardSubTask!!.id!!, "1001", "5")!!.body!!.gift_info!!
            // The amount is divided by 60 to get the 30 minutes named in the gift text.
            assertEquals(30L, gift[0].amount!!.toLong() / 60) // "恭喜获得30分钟会员时长"
            val episodes = EpisodesRepository().getEpisodesVideoItems(hashMapOf("play_id" to "1001", "start_id" to "5", "end_id" to "12"), null)!!
                .videos!!.map { (it as ExternalVideoModel).canPlay }
            // All eight episodes from 5 to 12 play, so this gift unlocks the whole range rather
            // than a fixed number of episodes.
            assertEquals(List(8) { 1 }, episodes)
        } finally {
            server.stop()
        }
    }
}
