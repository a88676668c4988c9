package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.os.Looper
import android.view.View
import com.torbedor.eva.main.impl.R
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.openTheater
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.waitFor
import com.torbedor.shortplay.feed.impl.player.ui.vm.BrowseTaskViewModel
import com.torbedor.shortplay.incentive.api.base.BaseTaskRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import com.torbedor.shortplay.feed.impl.player.BackendRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BrowseTaskTimerTest {
    @get:Rule
    val backend = BackendRule(visitor = null)

    private fun browseTaskStatus() = runBlocking { BaseTaskRepository("browse").getTaskList() }.single().status

    @Test
    fun stayingOnTheTheaterForTheTasksDurationCompletesTheBrowseTask() {
        openTheater()
        waitFor { BrowseTaskViewModel.taskList?.value?.isNotEmpty() == true }
        // The data file's task asks for 30 s on the theater page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        // The timer may start a moment after the list arrives: the page stays on while the report travels.
        waitFor({ browseTaskStatus() }) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            browseTaskStatus() == "finished"
        }
    }

    @Test
    fun leavingTheTheaterStopsTheBrowseTimer() {
        BrowseTaskViewModel.curTask = null
        val (activity, _) = openTheater()
        // The timer has started once the theater task is picked.
        waitFor { BrowseTaskViewModel.curTask != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        activity.findViewById<View>(R.id.tab_mine_container).performClick()
        ShadowLog.clear()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        // The timer's end would ask for the reward at once, on this thread.
        assertEquals(emptyList<String>(), ShadowLog.getLogsForTag("BrowseTaskViewModel").map { it.msg }.filter { it.startsWith("completeTask") })
        assertEquals("un_finished", browseTaskStatus())
    }
}
