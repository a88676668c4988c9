package com.torbedor.shortplay.incentive.api.base

import com.google.gson.reflect.TypeToken
import com.torbedor.app.account.api.account
import com.torbedor.app.net.api.Method
import com.torbedor.app.net.api.http
import com.torbedor.shortplay.incentive.api.bean.TaskBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The welfare tasks of one [scene] (e.g. "browse"), kept by the server. */
open class BaseTaskRepository(private val scene: String) {

    companion object {
        const val URL_TASK_LIST = "/task/list"
        const val URL_TASK_COMPLETE = "/task/complete"
    }

    /** The scene's tasks with their state. */
    open suspend fun getTaskList(): List<TaskBean> = withContext(Dispatchers.IO) {
        http().request<List<TaskBean>>(object : TypeToken<List<TaskBean>>() {}.type) {
            url = URL_TASK_LIST
            setMethod(Method.GET)
            setParams(mapOf("usr" to account().name, "scene" to scene))
        }.orEmpty()
    }

    /** Finishes [task] (its sub task [subTaskId], if any); the task as the server now has it. */
    open suspend fun completeTask(task: TaskBean, subTaskId: String): TaskBean? = withContext(Dispatchers.IO) {
        http().request<TaskBean>(TaskBean::class.java) {
            url = URL_TASK_COMPLETE
            setMethod(Method.POST)
            setParams(
                mapOf(
                    "usr" to account().name,
                    "task_id" to task.id,
                    "act_id" to task.actId,
                    "sub_task_id" to subTaskId.ifEmpty { null },
                )
            )
        }
    }
}
