/*
 * Shows two kinds of short visual feedback on Android views: a counting number in a TextView, and
 * bursts of red-packet images that fly across a ConstraintLayout. The number path picks an Int or
 * a Float ValueAnimator and rewrites the text on every frame. Both red-packet paths add one
 * ImageView per packet through container.postDelayed, 100 ms apart, and remove it in the
 * animation's end action. The target variant computes its coordinates once and passes them to
 * dropRedPacket for each packet.
 */
package com.torbedor.shortplay.feed.impl.player.utils

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.utils.extension.getDp
import java.util.Locale

object UIUtils {

    /**
     * 数字增长动画，支持任意精度
     * @param textView TextView 对象，用于显示动画数字
     * @param from 起始数字
     * @param to 目标数字
     * @param duration 动画持续时间，单位毫秒
     */
    fun animateNumber(textView: TextView, from: Float, to: Float, duration: Long = 1) {
        // 判断参数是否为整数
        if (from % 1 == 0f && to % 1 == 0f) {
            // 如果是整数，使用整数动画
            val animator = ValueAnimator.ofInt(from.toInt(), to.toInt())
            animator.duration = duration
            animator.addUpdateListener {
                val animatedValue = it.animatedValue as Int
                textView.text = animatedValue.toString()
            }
            animator.start()
        } else {
            // 如果是浮点数，计算小数位数
            val fromDecimalPlaces = decimalDigits(from)
            val toDecimalPlaces = decimalDigits(to)
            // The wider of the two precisions sets the step; for example, 1.5 to 2.25 gives 1 and
            // 2 decimals, so 2 places and a step of 0.01.
            val decimalPlaces = Math.max(fromDecimalPlaces, toDecimalPlaces)

            // 如果是浮点数，动画值根据数字的方向确定是递增还是递减
            val increment = if (from > to) -1.0f else 1.0f
            val step = Math.pow(0.1, decimalPlaces.toDouble()).toFloat() * increment

            val animator = ValueAnimator.ofFloat(from, to)
            animator.duration = duration
            animator.addUpdateListener {
                val animatedValue = it.animatedValue as Float
                // 根据增量方向对值进行四舍五入
                val roundedValue = Math.round(animatedValue / step) * step
                val formattedText = String.format(Locale.US, "%.${decimalPlaces}f", roundedValue)
                // The formatted "1.80" drops its trailing zeros and then the dot, so the TextView
                // shows "1.8"; Locale.US makes the separator the dot that the regex expects.
                textView.text = formattedText.replace(Regex("\\.?0*$"), "")
            }
            animator.start()
        }
    }

    // 获取小数位数
    private fun decimalDigits(number: Float): Int {
        // Counts the characters after the dot in Float.toString, so 2.25f gives 2 and 3.0f gives
        // 1.
        val numberString = number.toString()
        val decimalIndex = numberString.indexOf(".")
        return if (decimalIndex >= 0) {
            numberString.substring(decimalIndex + 1).length
        } else {
            0
        }
    }

    /**
     *  ConstraintLayout 中红包从中心掉落动画（并快速缩小）
     */
    fun launchRedPacketRainFromCenterInConstraintLayout(
        context: Context,
        container: ConstraintLayout,
        count: Int = 4,
        duration: Long = 600L
    ) {
        val screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels
        val containerHeight = container.height

        // 红包起点位置 & 尺寸
        val startSize = 300
        val castSize = 100
        val startX = (screenWidth - startSize) / 2 // 中央偏上
        // The packet is centred horizontally; vertically it is centred in the screen height left
        // after subtracting the container height. With a 1080 px screen, startX is (1080 - 300) /
        // 2 = 390.
        val startY = (screenHeight -startSize- containerHeight) / 2

        // Packet i is posted i * 100 ms later, so a count of 4 starts packets at 0, 100, 200 and
        // 300 ms, all from the same point.
        repeat(count) { i ->
            container.postDelayed({
                val imageView = ImageView(context).apply {
                    setImageResource(R.drawable.red)
                }

                val params = ConstraintLayout.LayoutParams(startSize, startSize).apply {
                    leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    leftMargin = startX
                    topMargin = startY  // 相对于 container 的坐标
                }

                container.addView(imageView, params)

                // The offsets are relative to the margin position: with startX 390 the packet
                // moves -195 - 100 = -295 px while it shrinks and fades to 0.3.
                imageView.animate()
                    .translationX((-startX/2 - castSize).toFloat())  // 负方向掉落，translationX 是相对位置
                    .translationY((-startY /2 + startSize/2).toFloat())
                    .alpha(0.3f)
                    .scaleX(0.3f)
                    .scaleY(0.3f)
                    .setDuration(duration)
                    .withEndAction {
                        // Removing the view at the end stops repeated calls from piling up
                        // ImageViews in the container.
                        container.removeView(imageView)
                    }
                    .start()
            }, i * 100L)
        }

    }

    /**
     *  ConstraintLayout 中红包接近目标目标
     */
    fun launchRedPacketRainToTargetView(
        context: Context,
        container: ConstraintLayout,
        targetView: View,
        count: Int = 6,
        duration: Long = 200L
    ) {
        val screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels

        val startSize = 72.getDp().toInt()
        val castSize = 24.getDp().toInt()
        val startX = (screenWidth - startSize) / 2
        val startY = (screenHeight - startSize) / 2

        // 1. 目标 View 的屏幕坐标
        val targetLocation = IntArray(2)
        // Positions and sizes are read once, before any packet is posted, and they are only
        // meaningful after targetView and container have been laid out.
        targetView.getLocationOnScreen(targetLocation)
        val targetCenterX = targetLocation[0] + targetView.width / 2
        val targetCenterY = targetLocation[1] + targetView.height / 2 - castSize/2

        // 2. container 自身的屏幕坐标
        val containerLocation = IntArray(2)
        container.getLocationOnScreen(containerLocation)
        val containerOffsetX = containerLocation[0]
        val containerOffsetY = containerLocation[1]

        // 3. 相对于 container 的目标坐标
        val targetCenterXInContainer = targetCenterX - containerOffsetX - castSize / 2
        val targetCenterYInContainer = targetCenterY - containerOffsetY

        // 4. 相对于 container 的起点坐标（动画用 translation）
        val startOffsetX = startX - containerOffsetX
        val startOffsetY = startY - containerOffsetY

        repeat(count) { i ->
            container.postDelayed({
                dropRedPacket(context, startSize, startOffsetX, startOffsetY, container, targetCenterXInContainer, targetCenterYInContainer, castSize, duration)
            }, i * 100L)
        }

    }



    /**
     * Places one startSize square at margins (startX, startY) and translates it by the difference,
     * so its layout top-left ends at (targetCenterX, targetCenterY) in container coordinates.
     */
    fun dropRedPacket(
        context: Context,
        startSize: Int,
        startX: Int,
        startY: Int,
        container: ConstraintLayout,
        targetCenterX: Int,
        targetCenterY: Int,
        castSize: Int,
        duration: Long
    ) {
            val imageView = ImageView(context).apply {
                setImageResource(R.drawable.red)
            }

            val params = ConstraintLayout.LayoutParams(startSize, startSize).apply {
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                leftMargin = startX
                topMargin = startY  // 相对于 container 的坐标
            }

            container.addView(imageView, params)

            imageView.animate()
                .translationX((targetCenterX - startX).toFloat())
                .translationY((targetCenterY - startY).toFloat())
                .alpha(0.0f)
                .scaleX(castSize.toFloat() / startSize)
                .scaleY(castSize.toFloat() / startSize)
                .setDuration(duration)
                .withEndAction {
                    container.removeView(imageView)
                }
                .start()

    }

}
