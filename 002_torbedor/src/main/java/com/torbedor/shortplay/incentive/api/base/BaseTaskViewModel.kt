package com.torbedor.shortplay.incentive.api.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbedor.shortplay.incentive.api.bean.TaskBean
import com.torbedor.utils.LOG
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The task list of one [repository], refreshed from the server, and finishing tasks. */
abstract class BaseTaskViewModel : ViewModel() {

    /** Told when finishing a task succeeded or failed. */
    interface OnTaskFinishListener {
        fun onTaskFinish(task: TaskBean, success: Boolean)
    }

    abstract val repository: BaseTaskRepository?

    private val _taskList = MutableLiveData<List<TaskBean>>()

    /** Null when there is no repository. */
    val taskList: LiveData<List<TaskBean>>?
        get() = if (repository == null) null else _taskList

    open fun refreshTaskList(isForce: Boolean) {
        viewModelScope.launch(Dispatchers.IO) { runRefreshTaskList(isForce) }
    }

    open fun completeTask(taskBean: TaskBean, subTaskId: String, listener: OnTaskFinishListener?) {
        viewModelScope.launch(Dispatchers.IO) { runCompleteTask(taskBean, subTaskId, listener) }
    }

    /** Loads the list, unless it is loaded already and [isForce] is false. */
    suspend fun runRefreshTaskList(isForce: Boolean) {
        val repository = repository ?: return
        if (!isForce && _taskList.value != null) return
        runCatching { repository.getTaskList() }
            .onSuccess { _taskList.postValue(it) }
            .onFailure { LOG.E("BaseTaskViewModel", "task list", it) }
    }

    /** Finishes [taskBean] on the server, then reloads the list and tells [listener]. */
    suspend fun runCompleteTask(taskBean: TaskBean, subTaskId: String, listener: OnTaskFinishListener?) {
        val repository = repository ?: return
        val done = runCatching { repository.completeTask(taskBean, subTaskId) }
            .onFailure { LOG.E("BaseTaskViewModel", "complete task ${taskBean.id}", it) }
            .getOrNull()
        if (done != null) runRefreshTaskList(true)
        listener?.onTaskFinish(taskBean, done != null)
    }
}
