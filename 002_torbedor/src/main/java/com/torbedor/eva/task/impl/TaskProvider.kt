package com.torbedor.eva.task.impl

import com.torbedor.eva.task.api.ITaskProvider
import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.eva.task.api.bean.DrawGiftReply
import com.torbedor.router.annotation.Route

/** The app's ad tasks: the list the server keeps, the ads shown per task, and gift claims. */
@Route(path = ITaskProvider.PATH)
class TaskProvider : ITaskProvider {
    private val repository = TaskRepository()

    @Volatile
    private var tasks: List<ADTaskInfo> = emptyList()

    /** Ads shown per task id. */
    private val showTimes = HashMap<String, Int>()

    override suspend fun getAdTaskList(): List<ADTaskInfo> = repository.getAdTaskList().also { tasks = it }

    override fun getAdTaskInfo(type: String): ADTaskInfo? = tasks.firstOrNull { it.type == type }

    override fun checkAdCanShow(type: String): Boolean = checkAdCanShow(getAdTaskInfo(type))

    /** A task may show ads until it has shown its reward limit. */
    override fun checkAdCanShow(task: ADTaskInfo?): Boolean {
        val id = task?.id ?: return false
        return synchronized(showTimes) { (showTimes[id] ?: 0) < task.reward_limit_count }
    }

    override fun updateAdShowTimes(task: ADTaskInfo?) {
        val id = task?.id ?: return
        synchronized(showTimes) { showTimes[id] = (showTimes[id] ?: 0) + 1 }
    }

    override suspend fun drawGift(actId: String?, taskId: String?, subTaskId: String, playId: String, order: String): DrawGiftReply? =
        DrawGiftReply(repository.drawGift(actId, taskId, subTaskId, playId, order).body?.let { DrawGiftReply.Body(it.gift_info) })
}
