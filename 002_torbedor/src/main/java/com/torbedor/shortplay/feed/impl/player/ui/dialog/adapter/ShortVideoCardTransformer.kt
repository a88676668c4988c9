/*
 * Lays out each ViewPager2 page by its offset from the centre, with the centre page at 0 and
 * neighbours at ±1. When the adapter reports one real video or none, every page is reset to full
 * size, zero translation and no dim. Otherwise scale and dim are interpolated linearly across
 * |position| ≤ 1 and clamped beyond it. Translation shifts side cards by pageMarginPx per unit of
 * offset and pulls them inward by half the width lost to scaling. The count is read from the
 * adapter on every call, so changing it takes effect on the next transform.
 */
package com.torbedor.shortplay.feed.impl.player.ui.dialog.adapter

import android.content.Context
import android.view.View
import androidx.annotation.Px
import androidx.viewpager2.widget.ViewPager2
import com.torbedor.shortplay.feed.impl.player.ui.view.ShortVideoCardView
import com.torbedor.utils.LOG

/**
 * 短视频卡片页面变换器
 *
 * 功能：
 * 1. 当前页面居中显示
 * 2. 左右页面错开，大小为中间页面的70%
 * 3. 左右两边的页面覆盖黑色遮罩
 */
class ShortVideoCardTransformer(
    private val context: Context,
    private val adapter: ShortVideoCardPagerAdapter,
    @Px private val pageMarginPx: Int
) : ViewPager2.PageTransformer {

    companion object {
        private const val TAG = "ShortVideoCardTransformer"

        // 动画参数常量
        private const val SIDE_SCALE_RATIO = 0.7f      // 两侧页面缩放比例
        /**
         * At 1.0, any card at |position| ≥ 1 is fully covered by the overlay.
         */
        private const val SIDE_DIM_ALPHA = 1.0f        // 两侧页面黑色遮罩透明度 (1.0=100%隐藏，0.0=无遮罩)
        private const val CENTER_SCALE_RATIO = 1.0f    // 中间页面缩放比例
        private const val CENTER_DIM_ALPHA = 0.0f      // 中间页面黑色遮罩透明度 (0.0=无遮罩)
    }

    /**
     * 单视频播放状态下的变换效果
     */
    private fun applySingleElementTransform(page: View, position: Float) {
        // 重置基本变换
        page.scaleX = 1f
        page.scaleY = 1f
        // Resetting matters because a recycled page may still carry scale or translation from
        // multi-video mode.
        page.translationX = 0f

        // 单视频时不显示黑色遮罩
        if (page is ShortVideoCardView) {
            // Pages that are not ShortVideoCardView only get the size and translation reset.
            page.setDimOverlayAlpha(CENTER_DIM_ALPHA)
        }
    }

    override fun transformPage(page: View, position: Float) {
        val abs = Math.abs(position)
        val originalVideoCount = adapter.getRealVideoCount() // 原始数据数量


        LOG.D(TAG, "transformPage: position=$position, originalVideoCount=$originalVideoCount")
        // This covers an empty adapter as well as a single video.
        if (originalVideoCount <= 1) {
            applySingleElementTransform(page, position)
            return
        }

        // 多视频情况下，应用完整的变换效果
        val pageWidth = page.width
        // For pages that are not card views this is null, so they are scaled and translated but
        // not dimmed.
        val cardView = page as? ShortVideoCardView

        // 计算缩放比例：中间页面100%，两侧页面70%
        val scale: Float = if (position == 0f) CENTER_SCALE_RATIO else if (abs <= 1) SIDE_SCALE_RATIO + (1 - abs) * (CENTER_SCALE_RATIO - SIDE_SCALE_RATIO) else SIDE_SCALE_RATIO
        // For example, at position 0.5 the scale is 0.7 + 0.5 × 0.3 = 0.85, and at ±1 or beyond it
        // is 0.7.
        page.scaleX = scale
        // page.width is the unscaled layout width. With width 1000, margin 100 and position 0.5,
        // translation is 50 − (1000 − 850) / 2 = −25. At position −1 it is −100 + 150 = 50.
        page.scaleY = scale

        // 根据位置控制黑色遮罩：中间0%遮罩，两侧100%遮罩
        cardView?.let { cv ->
            // 根据常量计算透明度：CENTER_DIM_ALPHA=0.0, SIDE_DIM_ALPHA=1.0
            val alpha =
                if (position == 0f) CENTER_DIM_ALPHA else if (abs <= 1) CENTER_DIM_ALPHA + abs * (SIDE_DIM_ALPHA - CENTER_DIM_ALPHA) else SIDE_DIM_ALPHA
            // Alpha grows linearly with distance, so position 0.5 gives 0.5, and |position| ≥ 1
            // gives 1.0.
            cv.setDimOverlayAlpha(alpha)
        }

        // 只有在position不为0时才计算并应用步进属性 (translationX)
        if (position != 0f) {
            // 计算平移距离以实现居中并错开
            val translationX = pageMarginPx * position

            // 根据其比例调整中心偏移量
            // 当比例小于1时，宽度变小，我们需要一个系数
            val scaleCoefficient = (pageWidth - scale * pageWidth) / 2

            // 如果位置为正（右侧卡片），它们需要向左移动以填补空白
            // 如果位置为负（左侧卡片），它们需要向右移动以填补空白
            page.translationX = translationX + if (position > 0) -scaleCoefficient else scaleCoefficient
        } else {
            // 对于居中的卡片 (position == 0)，确保没有多余的平移
            page.translationX = 0f
        }
    }
}
