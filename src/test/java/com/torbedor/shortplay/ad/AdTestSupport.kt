package com.torbedor.shortplay.ad

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.torbedor.eva.task.api.ITaskProvider
import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.router.api.Router
import com.torbedor.shortplay.ad.api.Callback
import com.torbedor.shortplay.ad.api.IAdProvider
import com.torbedor.shortplay.ad.impl.AdProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The ad provider registered and started as the app does, an activity to show ads on, and the replies heard. */
object AdTestSupport {
    /** The task module's answer: every ad task may show; shows are counted. */
    class Tasks : ITaskProvider {
        var shows = 0
        override fun checkAdCanShow(type: String) = true
        override fun checkAdCanShow(task: ADTaskInfo?) = true
        override fun updateAdShowTimes(task: ADTaskInfo?) {
            shows++
        }

        override fun getAdTaskInfo(type: String): ADTaskInfo? = null
        override suspend fun getAdTaskList(): List<ADTaskInfo> = emptyList()
        override suspend fun drawGift(actId: String?, taskId: String?, subTaskId: String, playId: String, order: String) = null
    }

    fun provider(): IAdProvider {
        if (IAdProvider.insOrNull() == null) Router.getInstance().registerProvider(IAdProvider.PATH, AdProvider())
        return IAdProvider.insOrNull()!!.apply { initSdk(RuntimeEnvironment.getApplication()) }
    }

    fun tasks() = Tasks().also { Router.getInstance().registerProvider(ITaskProvider.PATH, it) }

    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Collects each reply's action, and keeps the objects sent with it. */
    class Replies : Callback {
        val actions = mutableListOf<String?>()
        val objects = mutableMapOf<String?, List<Any?>>()
        override fun onReply(reply: Bundle?, vararg obj: Any?) {
            val action = reply?.getString("action")
            actions += action
            objects[action] = obj.toList()
        }
    }

    fun clickClose(activity: Activity) {
        activity.window.decorView.findViewWithTag<View>("ad_close").performClick()
    }
}
