package com.torbedor.eva.task.impl

import com.google.gson.reflect.TypeToken
import com.torbedor.app.account.api.account
import com.torbedor.app.net.api.Method
import com.torbedor.app.net.api.http
import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.eva.task.api.bean.GiftInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The ad tasks (watch ads, get rewards) the server keeps for the user. */
class TaskRepository {

    companion object {
        const val URL_AD_TASKS = "/task/ad/list"
        const val URL_DRAW_GIFT = "/task/ad/draw_gift"
    }

    /** What a drawn reward gave. */
    data class GiftBody(var gift_info: List<GiftInfo>? = null)

    /** The server's answer to a draw: [body] holds the gifts. */
    data class DrawGiftResult(val body: GiftBody?)

    /** The user's ad tasks, each with its sub tasks and their reward state. */
    suspend fun getAdTaskList(): List<ADTaskInfo> = withContext(Dispatchers.IO) {
        http().request<List<ADTaskInfo>>(object : TypeToken<List<ADTaskInfo>>() {}.type) {
            url = URL_AD_TASKS
            setMethod(Method.GET)
            setParams(mapOf("usr" to account().name))
        }.orEmpty()
    }

    /**
     * Draws the reward of sub task [subTaskId] of task [taskId] (activity [actId]), earned watching
     * at episode [order] of play [playId]; an episode gift unlocks episodes from there on.
     */
    suspend fun drawGift(actId: String?, taskId: String?, subTaskId: String, playId: String, order: String): DrawGiftResult =
        withContext(Dispatchers.IO) {
            DrawGiftResult(
                http().request<GiftBody>(GiftBody::class.java) {
                    url = URL_DRAW_GIFT
                    setMethod(Method.POST)
                    setParams(
                        mapOf(
                            "usr" to account().name,
                            "act_id" to actId,
                            "task_id" to taskId,
                            "sub_task_id" to subTaskId,
                            "play_id" to playId,
                            "order" to order,
                        )
                    )
                }
            )
        }
}
