/*
 * A singleton task view model that, after refreshing the task list on the IO dispatcher, picks the
 * first unfinished task whose browse scene is "theatre_page" and runs a countdown of that task's
 * single-view duration. When the countdown ends, it submits completion for that task through
 * runCompleteTask on IO. The hasStartedTiming flag keeps at most one timer running until
 * resetTimer clears it, so a later refresh can start a new one.
 */
package com.torbedor.shortplay.feed.impl.player.ui.vm

import android.os.CountDownTimer
import androidx.lifecycle.viewModelScope
import com.torbedor.shortplay.incentive.api.base.BaseTaskRepository
import com.torbedor.shortplay.incentive.api.base.BaseTaskViewModel
import com.torbedor.shortplay.incentive.api.bean.TaskBean
import com.torbedor.shortplay.incentive.api.provider.welfareTaskOrNull
import com.torbedor.utils.LOG
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 浏览任务相关逻辑
 */
object BrowseTaskViewModel : BaseTaskViewModel() {
    private const val TAG = "BrowseTaskViewModel"

    /**
     * Null when welfareTaskOrNull() returns null.
     */
    override val repository: BaseTaskRepository? = welfareTaskOrNull()?.browseTaskRepository

    private var hasStartedTiming = false //只用开始一次计时就可以了
    /**
     * In milliseconds. For example, a singleViewDuration of 15 gives 15000, and a missing duration
     * gives 0.
     */
    private var targetTimeMillis: Long = 0
    private var timer: CountDownTimer? = null
    internal var curTask: TaskBean? = null


    override fun refreshTaskList(isForce: Boolean) {
        LOG.D(TAG, "refreshTaskList")
        viewModelScope.launch(Dispatchers.IO) {
            runRefreshTaskList(isForce)
            // The code switches back to Main because startTask creates the CountDownTimer here.
            withContext(Dispatchers.Main) { startTask() }
        }
    }

    fun startTask() {
        if (hasStartedTiming) {
            return
        }
        // Returns without starting anything when no list has been loaded yet.
        val value = taskList?.value ?: return
        for (item in value) {
            if (item.userLimit?.browseScene == "theatre_page" && item.status == "un_finished") {
                curTask = item
                targetTimeMillis =
                    (item.doneLimit?.singleViewDuration?.toLong() ?: 0) * 1000
                // Only the first matching task starts the timer and stays as curTask.
                startTimer()
                break
            }
        }
    }

    fun resetTimer() {
        if (hasStartedTiming) {
            timer?.cancel()
            hasStartedTiming = false
            timer = null
        }
    }

    override fun completeTask(taskBean: TaskBean, subTaskId: String, listener: OnTaskFinishListener?) {
        LOG.D(TAG, "completeTask: taskId=${taskBean.id}, subTaskId=$subTaskId, actId=${taskBean.actId}")
        viewModelScope.launch(Dispatchers.IO) {
            runCompleteTask(taskBean, subTaskId, listener)
        }
    }

    private fun startTimer() {
        if (hasStartedTiming) {
            return
        }
        // 计时结束后完成当前浏览任务
        timer = object : CountDownTimer(targetTimeMillis, 1000L) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                // Passes an empty subTaskId and no listener; curTask is read when the timer fires,
                // not when it was created.
                curTask?.let { completeTask(it, "", null) }
            }
        }
        timer!!.start()
        hasStartedTiming = true
    }

}
