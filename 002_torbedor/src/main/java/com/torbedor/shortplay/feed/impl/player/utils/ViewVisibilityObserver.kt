package com.torbedor.shortplay.feed.impl.player.utils

import android.view.View
import androidx.lifecycle.Lifecycle

/**
 * View 可见性监听工具
 *
 * 封装 ViewVisibilityHandle 的创建和启动逻辑。
 * 每次调用都会创建新的 Handle 实例，调用方需要在以下时机手动调用 stopObserving()：
 * - 视图被回收/移除时（如 RecyclerView onViewRecycled）
 * - Fragment/Activity 销毁时
 * - 调用方不再需要监听时
 *
 * 注意：
 * - 每个 Handle 相互独立，互不影响
 * - 需要在合适的时机调用 handle.stopObserving() 清理资源，避免内存泄漏
 */
object ViewVisibilityObserver {
    /**
     * 观察 View 的可见性变化
     *
     * @param view 要监听的 View
     * @param lifecycle 生命周期（用于管理监听的销毁）
     * @param onBecomeVisible 当 View 变为可见时的回调
     * @return ViewVisibilityHandle 用于手动停止监听（每个 Handle 相互独立）
     */
    fun observe(
        view: View,
        lifecycle: Lifecycle,
        onBecomeVisible: () -> Unit
    ): ViewVisibilityHandle {
        // Each call creates and starts a separate handle. Observing the same view twice registers
        // two independent callbacks.
        return ViewVisibilityHandle(view, lifecycle, onBecomeVisible).apply {
            startObserving()
        }
    }
}
