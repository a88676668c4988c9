package com.torbedor.shortplay.feed.impl.player.utils

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * View 可见性监听句柄
 *
 * 功能特点：
 * 1. 监听 ViewTreeObserver.OnGlobalLayoutListener：View 布局变化时触发
 * 2. 监听 ViewAttachedToWindow/DetachedFromWindow：配合 RecyclerView 复用使用
 * 3. 监听 Lifecycle：生命周期变化时触发
 * 4. 防抖处理：合并 16ms 内的连续触发，避免滚动时频繁计算
 * 5. 随 Lifecycle 销毁自动停止监听
 *
 * 使用方式：
 * ```kotlin
 * // 通过 ViewVisibilityObserver.observe 初始化监听
 * ViewVisibilityObserver.observe(view, lifecycle) { onBecomeVisible() }
 * ```
 */
class ViewVisibilityHandle(
    private val view: View,
    private val lifecycle: Lifecycle,
    private val onBecomeVisible: () -> Unit
) {
    // 复用的 Rect，避免每次计算时创建新对象
    private val visibleRect = Rect()

    // 主线程 Handler
    private val mainHandler = Handler(Looper.getMainLooper())

    // 上一次的可见状态（用于检测状态变化）
    private var lastVisibleState: Boolean = false

    // 是否已开始监听
    private var isObserving: Boolean = false

    // 防抖延迟时间（毫秒）
    private val throttleDelayMs = 16L

    // 是否有待处理的检查任务
    private var pendingCheck = false
    private val checkRunnable = Runnable {
        // The flag is cleared before the check, so a layout pass caused by the callback can
        // schedule a new check.
        pendingCheck = false
        doCheckVisibilityChange()
    }

    /**
     * ViewTreeObserver.OnGlobalLayoutListener
     * 当 View 的布局发生变化时触发
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        scheduleVisibilityCheck()
    }

    /**
     * View.OnAttachStateChangeListener
     *
     * 这是关键：处理 RecyclerView 的复用场景
     * - ViewHolder 复用时，旧视图 detach，新视图 attach
     * - 新视图 attach 后需要立即重新检查可见性
     */
    private val attachStateChangeListener = object : View.OnAttachStateChangeListener {
        // Detach removes the layout listener, so it is added again on each attach.
        override fun onViewAttachedToWindow(v: View) {
            // View 附加到窗口（可能是复用后重新显示）
            // 重新注册 GlobalLayoutListener（因为旧的已被移除）
            view.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
            // 立即检查一次可见性
            scheduleVisibilityCheck()
        }

        // Resetting the state lets onBecomeVisible fire again after a reattach, such as a recycled
        // item.
        override fun onViewDetachedFromWindow(v: View) {
            // View 从窗口移除，手动重置状态
            // 确保下次 attach 时能正确触发 onBecomeVisible()
            lastVisibleState = false
            // 取消待处理的检查
            cancelPendingCheck()
            view.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        }
    }

    /**
     * 生命周期观察者
     * 
     * 监听 Lifecycle 状态变化，管理可见性：
     * - onResume：检查可见性，触发状态变化
     * - onStop：重置 lastVisibleState，取消待处理检查
     * - onDestroy：调用 stopObserving() 清理资源（防止内存泄漏）
     * 
     * 注意：虽然构造函数接收 Lifecycle 而不是 LifecycleOwner，
     * 但仍然需要处理 onDestroy 来清理资源，确保在 Lifecycle 销毁时
     * 停止监听并清理所有资源。
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            // onResume checks at once, bypassing the 16 ms delay.
            doCheckVisibilityChange()
        }

        override fun onStop(owner: LifecycleOwner) {
            // Resetting here makes the callback fire again when the screen returns to the
            // foreground.
            lastVisibleState = false
            cancelPendingCheck()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            stopObserving()
        }
    }

    /**
     * 取消待处理的检查（用于 detach、stop 等场景）
     */
    private fun cancelPendingCheck() {
        pendingCheck = false
        mainHandler.removeCallbacks(checkRunnable)
    }

    /**
     * 执行可见性检查（内部方法，由 checkRunnable 调用）
     */
    private fun doCheckVisibilityChange() {
        // A check that runs after stopObserving, such as an onResume, does nothing.
        if (!isObserving) return

        val isVisible = isViewReallyVisible()
        val wasVisible = lastVisibleState

        // Only a hidden-to-visible transition fires the callback. Nothing here sets the state back
        // to false; only detach and stop do.
        if (isVisible && !wasVisible) {
            onBecomeVisible()
            lastVisibleState = true
        }
    }

    /**
     * 核心判断：检查 View 是否真正可见
     *
     * 判断逻辑：
     * 1. isShown：View 及其所有父容器都 visibility=VISIBLE
     * 2. 全局可见矩形：排除完全滑出屏幕的情况
     *
     * @return true 如果 View 真正可见
     */
    private fun isViewReallyVisible(): Boolean {
        // 第一层检查：View 及所有父容器的可见性
        if (!view.isShown) return false

        // 第二层检查：是否存在全局可见区域
        return view.getGlobalVisibleRect(visibleRect)
    }

    /**
     * 调度可见性检查（防抖）
     * 合并短时间内的多次触发
     */
    private fun scheduleVisibilityCheck() {
        // The first trigger posts the check. Further triggers within the 16 ms window are dropped
        // rather than delayed again.
        if (pendingCheck) return
        pendingCheck = true
        mainHandler.postDelayed(checkRunnable, throttleDelayMs)
    }

    /**
     * 开始监听（由 ViewVisibilityObserver 管理）
     */
    internal fun startObserving() {
        if (isObserving) return
        // The initial state is read before the listeners are added. A view that is already visible
        // at start therefore fires no callback until it is hidden by detach or stop and then shown
        // again.
        isObserving = true

        // 初始检查
        lastVisibleState = isViewReallyVisible()

        // 注册 ViewTreeObserver 监听器（处理布局变化）
        if (view.isAttachedToWindow) {
            view.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
        }

        // 注册 AttachStateChangeListener（处理复用场景）
        view.addOnAttachStateChangeListener(attachStateChangeListener)

        // 注册生命周期观察者（处理可见性变化）
        lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * 停止监听
     * 
     * 清理所有资源：
     * - 取消所有待处理的 Handler 任务
     * - 移除所有监听器（ViewTreeObserver、ViewAttachStateChange、Lifecycle）
     * 
     * 该方法会在以下情况被调用：
     * - Lifecycle.onDestroy 时（通过 lifecycleObserver）
     * - 调用方手动调用 stopObserving() 时
     */
    fun stopObserving() {
        // Repeated calls return early, so destroy and a manual stop can both call this.
        if (!isObserving) return
        isObserving = false

        cancelPendingCheck()

        view.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        view.removeOnAttachStateChangeListener(attachStateChangeListener)
        lifecycle.removeObserver(lifecycleObserver)
    }
}
