package com.torbedor.shortplay.ad

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.cy.common.base.creative.reward.IRewardEntity
import com.cy.common.base.factory.CoreFactory
import com.torbedor.eva.task.api.ITaskProvider
import com.torbedor.router.api.Router
import com.torbedor.shortplay.ad.api.Callback
import com.torbedor.shortplay.ad.api.IAdProvider
import com.torbedor.shortplay.ad.impl.AdProvider
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport
import com.torbedor.stub.ad.RewardVideoActivity
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The ad provider registered and started as the app does, an activity to show ads on, and the replies heard. */
object AdTestSupport {
    fun provider(): IAdProvider {
        if (IAdProvider.insOrNull() == null) Router.getInstance().registerProvider(IAdProvider.PATH, AdProvider())
        return IAdProvider.insOrNull()!!.apply { initSdk(RuntimeEnvironment.getApplication()) }
    }

    /** The app's ad tasks, as the server keeps them (the backend must run). */
    fun tasks(): ITaskProvider = ITaskProvider.insOrNull()!!.also { runBlocking { it.getAdTaskList() } }

    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Takes the reward ads a test preloaded for its activity out of the shared ad cache, so the next test loads its own. */
    fun dropCachedRewardAds() {
        for (pos in listOf("PAID_REWARD", "VIDEO_UNLOCK_CASHIER_AGAIN", "VIDEO_AGAIN", "CLOSE_RETAIN_POP_UP_INSPIRE")) {
            while (CoreFactory.getCacheManager()?.take(pos, IRewardEntity::class.java) != null) Unit
        }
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

    /** The activity the stand-in SDK started to play its reward video in, brought up as the system would. */
    fun rewardVideo(): ActivityController<RewardVideoActivity> = PlayerTestSupport.started(RewardVideoActivity::class.java)

    /** Taps the reward video's close button; its activity finishes and goes, as the system ends a finished activity. */
    fun close(video: ActivityController<RewardVideoActivity>) {
        clickClose(video.get())
        video.pause().stop().destroy()
    }
}
