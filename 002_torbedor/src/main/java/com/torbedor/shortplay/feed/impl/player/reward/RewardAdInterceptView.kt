/*
 * Lies transparently over an ad view and consumes every touch itself, forwarding most of them to
 * its parent's first child. While canIntercept is true, a gesture that starts in the top or bottom
 * seventh of the screen is kept from the ad. If it also ends there, onInterceptClick runs and the
 * view removes itself. The two child views only mark those bands, tinted red in debug builds; hit
 * testing uses the raw screen Y and the display height, not their bounds.
 */
package com.torbedor.shortplay.feed.impl.player.reward

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torbedor.app.host.api.host
import com.torbedor.utils.LOG

/**
 * 用于拦截广告点击事件的透明 View
 *
 * 需要添加在广告 View 之上，屏幕上下各 1/7 的区域用于拦截点击
 * 点击拦截区域后会执行回调，由外部决定是否弹窗
 *
 * 使用完成后会从父容器中移除自己
 */
class RewardAdInterceptView(context: Context) : FrameLayout(context) {

    companion object {
        private const val TAG = "RewardAdInterceptView"
        private const val INTERCEPT_RATIO = 1f / 7f  // 上下各 1/7 的区域
    }

    /** 拦截区域点击回调（由外部决定是否弹窗、如何弹窗） */
    var onInterceptClick: (() -> Unit)? = null

    /** 是否在拦截区域按下（防止跨区域操作） */
    private var isDownInInterceptArea = false

    /** 是否可以拦截点击 */
    var canIntercept: Boolean = false

    private val topInterceptArea: View
    private val bottomInterceptArea: View

    init {
        // 设置背景透明，不影响广告显示
        setBackgroundColor(Color.TRANSPARENT)

        // 计算屏幕高度的 1/7
        val screenHeight = resources.displayMetrics.heightPixels
        // Computed once at construction; a 2100px display gives 300px bands.
        val interceptHeight = (screenHeight * INTERCEPT_RATIO).toInt()

        // 上方拦截区域
        topInterceptArea = View(context).apply {
            if (host().isDebug()) {
                setBackgroundColor(Color.parseColor("#80FF0000"))
            }
        }
        addView(
            topInterceptArea,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                interceptHeight,
                Gravity.TOP
            )
        )

        // 下方拦截区域
        bottomInterceptArea = View(context).apply {
            if (host().isDebug()) {
                setBackgroundColor(Color.parseColor("#80FF0000"))
            }
        }
        addView(
            bottomInterceptArea,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                interceptHeight,
                Gravity.BOTTOM
            )
        )
    }

    /**
     * 从父容器中移除自己
     */
    private fun removeSelf() {
        // 清除回调
        onInterceptClick = null
        // 确保在主线程中移除
        post {
            (parent as? ViewGroup)?.removeView(this)
            LOG.D(TAG, "拦截 View 已移除")
        }
    }

    /**
     * 判断点击是否在拦截区域内
     */
    private fun isInInterceptArea(rawY: Float): Boolean {
        val screenHeight = resources.displayMetrics.heightPixels
        val interceptHeight = screenHeight * INTERCEPT_RATIO

        // With heightPixels 2100, rawY 250 is in the top band and rawY 1850 is past 1800, so it is
        // in the bottom band.
        val isInTopArea = rawY < interceptHeight
        val isInBottomArea = rawY > (screenHeight - interceptHeight)

        LOG.D(TAG, "rawY=$rawY, screenHeight=$screenHeight, interceptHeight=$interceptHeight, " +
                "isInTopArea=$isInTopArea, isInBottomArea=$isInBottomArea")

        return isInTopArea || isInBottomArea
    }

    /**
     * 获取广告容器（父容器的第一个子 View，即广告 View）
     */
    private fun getAdViewRoot(): View? {
        // Requires this view to be added to the same parent after the ad view, so index 0 is the
        // ad.
        return (this.parent as? ViewGroup)?.getChildAt(0)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // 按下时检查是否在拦截区域，记录状态
                isDownInInterceptArea = canIntercept && isInInterceptArea(ev.rawY)
                // A down outside the bands, or one made while canIntercept is false, hands the
                // whole gesture to the ad.
                if (isDownInInterceptArea) {
                    LOG.D(TAG, "点击在拦截区域内，拦截事件")
                    return true
                }
                // 不在拦截区域，转发给广告 View
                getAdViewRoot()?.dispatchTouchEvent(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                // 按下在拦截区域的情况下，拦截移动事件
                if (isDownInInterceptArea) {
                    return true
                }
                // 不在拦截区域，转发给广告 View
                getAdViewRoot()?.dispatchTouchEvent(ev)
            }
            MotionEvent.ACTION_UP -> {
                // canIntercept and the position are checked again, so turning interception off or
                // dragging out of the band before lifting cancels the click.
                if (isDownInInterceptArea && canIntercept && isInInterceptArea(ev.rawY)) {
                    // 在拦截区域内抬起，触发弹窗
                    LOG.D(TAG, "在拦截区域内抬起，触发弹窗")
                    onInterceptClick?.invoke()
                    isDownInInterceptArea = false
                    // 从父容器中移除自己
                    removeSelf()
                    return true
                }
                // Reset here so the next gesture is judged only on its own down event.
                isDownInInterceptArea = false
                // 不在拦截区域，转发给广告 View
                getAdViewRoot()?.dispatchTouchEvent(ev)
            }
            MotionEvent.ACTION_CANCEL -> {
                isDownInInterceptArea = false
                getAdViewRoot()?.dispatchTouchEvent(ev)
            }
        }
        // Actions other than the four above, such as extra pointers, are consumed here without
        // reaching the ad.
        return true
    }
}
