/*
 * Shows a black full-screen page with a spinner and loading text as a bridge between screens.
 * start stores a callback in the companion and launches the page, and the first time the window
 * gains focus the callback runs once and is cleared. The live instance is held only through a weak
 * reference, which finishIfExists uses to close the page without animation and onDestroy clears
 * when it still points at itself. Because the callback and the reference are shared statics, a
 * second start before the first page gains focus replaces the pending callback.
 */
package com.torbedor.shortplay.feed.impl.player.reward

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.qihoo360.replugin.RePlugin
import com.torbedor.modulep.proxy.ThemedActivity
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.utils.LOG
import java.lang.ref.WeakReference

/**
 * 全屏黑色过渡页面
 *
 * 显示加载提示，窗口首次获得焦点时执行传入的回调；
 * 通过 finishIfExists 关闭。
 */
class BlackTransitionActivity : ThemedActivity() {
    /**
     * Per instance, so focus regained after a dialog or an app switch does not run the callback
     * again.
     */
    private var hasCallbackInvoked = false

    companion object {
        private const val TAG = "付费点会员激励视频"
        /**
         * Weak so that a destroyed page is not kept in memory by this static field.
         */
        private var instanceRef: WeakReference<BlackTransitionActivity>? = null

        var onActivityCreated: (() -> Unit)? = null

        fun start(activity: Activity, onCreated: () -> Unit) {
            onActivityCreated = onCreated
            // Launches from the plugin context when there is one, else from the caller. NEW_TASK
            // is needed because that context need not be an Activity.
            val pluginContext = RePlugin.getPluginContext() ?: activity

            val intent = Intent(pluginContext, BlackTransitionActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            pluginContext.startActivity(intent)
            // Suppresses the caller's transition animation so the switch to black is immediate.
            activity.overridePendingTransition(0, 0)
        }

        fun finishIfExists() {
            instanceRef?.get()?.let { activity ->
                if (!activity.isFinishing && !activity.isDestroyed) {
                    LOG.D(TAG, "关闭中间黑屏过渡页面")
                    activity.finish()
                    activity.overridePendingTransition(0, 0)
                }
            }
            // Cleared even when the page was already finishing, so a later call does nothing.
            instanceRef = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LOG.D(TAG, "BlackTransitionActivity onCreate")

        // Set before the views are built so finishIfExists can close the page as soon as it
        // exists.
        instanceRef = WeakReference(this)

        supportActionBar?.hide()
        actionBar?.hide()
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // Hides the status and navigation bars; the sticky immersive flag lets a swipe show
            // them briefly without leaving full screen.
            decorView.systemUiVisibility =
                        (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }

        val rootView = FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        }

        val loadingContainer = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        }

        // The spinner and the text are stacked vertically and centred by the LinearLayout's
        // gravity.
        val progressBar = ProgressBar(this, null, 0, R.style.UI_ProgressBar).apply {
            layoutParams = LinearLayout.LayoutParams(dp2px(24), dp2px(24))
        }

        val loadingText = TextView(this).apply {
            text = getString(R.string.vest_str_def_loading)
            setTextColor(Color.parseColor("#99FFFFFF"))
            textSize = 14f
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dp2px(16)
            }
        }

        loadingContainer.addView(progressBar)
        loadingContainer.addView(loadingText)
        rootView.addView(loadingContainer)

        setContentView(rootView)
    }

    override fun onDestroy() {
        super.onDestroy()
        LOG.D(TAG, "onDestroy")
        // Cleared only if the reference still points to this instance, because a newer instance
        // may already have replaced it. A callback that never ran because focus never arrived is
        // dropped with it; once finishIfExists has let this instance go, the callback is a newer
        // start's and stays.
        if (instanceRef?.get() == this) {
            onActivityCreated = null
            instanceRef = null
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        LOG.D(TAG, "BlackTransitionActivity onWindowFocusChanged: hasFocus=$hasFocus, hasCallbackInvoked=$hasCallbackInvoked")
        // Window focus, not onCreate, is the signal that the black page is actually on screen.
        if (hasFocus && !hasCallbackInvoked) {
            hasCallbackInvoked = true
            LOG.D(TAG, "BlackTransitionActivity 已可见，执行回调")
            onActivityCreated?.invoke()
            // Cleared after running so the same callback is never invoked twice by this or a later
            // instance.
            onActivityCreated = null
        }
    }

    private fun dp2px(dp: Int): Int {
        val density = resources.displayMetrics.density
        // Adds 0.5 to round: 24dp at density 1.33 gives 31.92 + 0.5, so 32 rather than the
        // truncated 31.
        return (dp * density + 0.5f).toInt()
    }
}
