/*
 * Drives playback and wrap-around for a ViewPager2 whose adapter positions include padding areas
 * before and after the real range reported by ShortVideoCardPagerAdapter. onPageSelected records
 * the adapter position and, only inside the real range, posts pause-all and then play for that
 * page. It also notifies the optional callback 200 ms later. Starting a drag pauses the holder at
 * currentPosition. On reaching idle, a padding position triggers a posted, non-animated jump to
 * the opposite end of the real range; otherwise playback of the current page is posted.
 * isHandlingInfiniteScroll is set before a posted jump and cleared inside it. stopAllVideos pauses
 * and unbinds the laid-out holders and resets the position.
 */
package com.torbedor.shortplay.feed.impl.player.ui.dialog.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.utils.LOG

/**
 * 页面变化回调，处理无限轮播的循环跳转，并实现滑动时的视频暂停/播放功能。
 */
class VideoCardPageChangeCallback(
    private val adapter: ShortVideoCardPagerAdapter,
    private val viewPager: ViewPager2,
    private val onPageSelected: ((Int, ExternalVideoModel?) -> Unit)? = null
) : ViewPager2.OnPageChangeCallback() {

    companion object {
        private const val TAG = "VideoCardPageChangeCallback"
    }

    /**
     * −1 means no page selected yet or stopped by stopAllVideos. The drag and idle branches act
     * only when this is ≥ 0.
     */
    private var currentPosition = -1
    /**
     * True from scheduling a wrap-around jump until its posted body has run. Meanwhile the jump
     * check and the jump handler both return early.
     */
    private var isHandlingInfiniteScroll = false

    /**
     * Relies on ViewPager2's first child being its internal RecyclerView. Any other child makes
     * this cast throw ClassCastException.
     */
    private fun getRecyclerView(): RecyclerView = viewPager.getChildAt(0) as RecyclerView


    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        val stateString = when (state) {
            ViewPager2.SCROLL_STATE_IDLE -> "IDLE"
            ViewPager2.SCROLL_STATE_DRAGGING -> "DRAGGING"
            ViewPager2.SCROLL_STATE_SETTLING -> "SETTLING"
            else -> "UNKNOWN($state)"
        }
        LOG.D(TAG, "=== onPageScrollStateChanged: $stateString. 开始 Adapter 位置位置: $currentPosition ===")

        when (state) {
            ViewPager2.SCROLL_STATE_DRAGGING -> {
                LOG.D(TAG, "用户开始拖拽")
                // 如果有当前播放的视频，立即暂停
                if (currentPosition >= 0) {
                    // The lookup runs in a later frame. If the holder is not laid out at that
                    // point, findViewHolderForAdapterPosition returns null and the warning branch
                    // runs.
                    getRecyclerView().post {
                        val viewHolder = getRecyclerView().findViewHolderForAdapterPosition(currentPosition)
                        if (viewHolder is ShortVideoCardPagerAdapter.VideoCardViewHolder) {
                            viewHolder.pausePlayback()
                            LOG.D(TAG, "成功暂停当前播放视频：位置=$currentPosition")
                        } else {
                            LOG.W(TAG, "未找到ViewHolder，无法暂停：位置=$currentPosition")
                        }
                    }
                } else {
                    LOG.D(TAG, "没有当前播放的视频需要暂停")
                }
            }

            ViewPager2.SCROLL_STATE_SETTLING -> {
                LOG.D(TAG, "ViewPager正在结算位置")
            }

            ViewPager2.SCROLL_STATE_IDLE -> {
                LOG.D(TAG, "滑动完全停止")
                // 检查是否需要循环跳转
                val needsJump = needsInfiniteScrollJump(currentPosition)
                LOG.D(TAG, "是否需要边界跳转: $needsJump")
                // If the adapter reports start 1 and end 5, then idle at 0 jumps to 5 and idle at
                // 6 jumps to 1. The jump changes the selected page, so playback then comes from
                // onPageSelected for the target.
                if (needsJump) {
                    // 执行边界跳转
                    LOG.D(TAG, "执行边界跳转处理")
                    handleInfiniteScrollBoundary(currentPosition)
                } else {
                    // 正常滑动停止，恢复播放当前视频
                    LOG.D(TAG, "不需要边界跳转，恢复视频播放")
                    if (currentPosition >= 0) {
                        LOG.D(TAG, "恢复播放视频: Adapter 位置=$currentPosition")
                        // Posted so the RecyclerView has settled its layout before the holder is
                        // looked up.
                        viewPager.post {
                            adapter.playVideoAt(currentPosition, getRecyclerView())
                        }
                    } else {
                        LOG.W(TAG, "currentPosition无效，无法恢复播放")
                    }
                }
                LOG.D(TAG, "IDLE状态处理完成")
            }
        }
        LOG.D(TAG, "=== onPageScrollStateChanged 结束 ===")
    }

    /**
     * 检查是否需要无限轮播跳转
     */
    private fun needsInfiniteScrollJump(position: Int): Boolean {
        // Returns false while a jump is pending or when there is at most one real video. Otherwise
        // it returns true when the position lies outside the inclusive range from start to end.
        LOG.D(TAG, "=== 无限轮播跳转 检查. 输入数据的 Adapter 位置: $position ===")
        // 如果正在处理无限滚动，跳过检查
        if (isHandlingInfiniteScroll) {
            LOG.D(TAG, "正在处理无限滚动，跳过检查. isHandlingInfiniteScroll: $isHandlingInfiniteScroll")
            return false
        }

        val videoCount = adapter.getRealVideoCount()
        LOG.D(TAG, "原始视频数量: $videoCount")
        if (videoCount <= 1) {
            LOG.D(TAG, "视频数量不足，不需要无限轮播")
            return false // 无限轮播只在视频数量大于1时有效
        }
        val regularAreaStart = adapter.getAdapterPositionForRealStart()
        val regularAreaEnd = adapter.getAdapterPositionForRealEnd()
        LOG.D(TAG, "正常区域：$regularAreaStart - $regularAreaEnd")
        val needsJump = position < regularAreaStart || position > regularAreaEnd
        LOG.D(TAG, "是否需要跳转: $needsJump")
        LOG.D(TAG, "=== needsInfiniteScrollJump 检查结束 ===")
        return needsJump
    }


    /**
     * 处理无限滚动的边界跳转
     */
    private fun handleInfiniteScrollBoundary(position: Int) {
        // Repeats the guards of the jump check, so counts of 0 or 1 and a pending jump all return
        // without changing state.
        LOG.D(TAG, "=== 处理无限轮播的边界跳转. 处理数据的 Adapter 位置: $position ===")
        // 如果已经在处理无限滚动，避免重复处理
        if (isHandlingInfiniteScroll) {
            LOG.D(TAG, "已在处理无限滚动，返回")
            return
        }

        val originalVideoCount = adapter.getRealVideoCount()
        LOG.D(TAG, "原始视频数量: $originalVideoCount")
        if (originalVideoCount <= 0) {
            LOG.D(TAG, "没有原始视频，返回")
            return
        }

        // 对于少于2个视频的情况，不进行边界跳转
        if (originalVideoCount <= 1) {
            LOG.D(TAG, "原始视频数量太少，不需要边界跳转")
            return
        }

        // 正常区域边界
        val regularAreaStart = adapter.getAdapterPositionForRealStart()
        val regularAreaEnd = adapter.getAdapterPositionForRealEnd()
        LOG.D(TAG, "正常区域范围: $regularAreaStart - $regularAreaEnd")

        // 如果在前冗余区，跳到正常区域的最后一个
        if (position < regularAreaStart) {
            LOG.D(TAG, "检测到前冗余区域")
            // Set synchronously, before the post, so any idle event arriving before the jump runs
            // is ignored.
            isHandlingInfiniteScroll = true

            // 跳转到正常区域的最后一个
            val targetPosition = regularAreaEnd
            LOG.D(TAG, "设置 isHandlingInfiniteScroll = true. 需要从位置 $position 跳转到 $targetPosition(Adapter 位置)")
            // 使用post确保跳转操作在UI线程完成
            viewPager.post {
                // Jumping without animation puts the pager straight on the equivalent real page,
                // with no scroll through the cards in between.
                viewPager.setCurrentItem(targetPosition, false) // 设置为false，避免平滑滚动冲突
                LOG.D(TAG, "设置isHandlingInfiniteScroll = false")
                // Cleared only after setCurrentItem has returned inside the posted body.
                isHandlingInfiniteScroll = false
            }
        } else if (position > regularAreaEnd) {
            // 如果在后冗余区，跳到正常区域的第一个
            LOG.D(TAG, "")
            isHandlingInfiniteScroll = true // 设置标记，防止重复处理
            val targetPosition = regularAreaStart
            LOG.D(TAG, "检测到后冗余区域. 设置isHandlingInfiniteScroll = true. 需要从位置 $position 跳转到 $targetPosition(Adapter 位置)")
            viewPager.post {
                viewPager.setCurrentItem(targetPosition, false)
                isHandlingInfiniteScroll = false // 重置标记
            }
        } else {
            // 如果位置在正常区域内，无需跳转，但仍需确保状态一致性
            LOG.D(TAG, "位置在正常区域内，无需跳转")
            // A position inside the range leaves nothing pending, so the flag is reset.
            isHandlingInfiniteScroll = false
        }
        LOG.D(TAG, "=== 处理无限轮播的边界跳转 结束 ===")
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        LOG.D(TAG, "=== onPageSelected 开始. 页面切换：$currentPosition -> $position(Adapter 位置) ===")
        // Stores the raw adapter position, including padding positions. The drag and idle handlers
        // use this value.
        currentPosition = position

        // 更新当前真实位置
        adapter.setCurrentRealPosition(position)

        // 只有在正常区域才播放视频
        if (!adapter.isInRealArea(position)) {
            // Padding pages are not played.
            LOG.D(TAG, "在非正常区域，不执行播放逻辑")
            return
        }
        LOG.D(TAG, "暂停其他视频")
        // Pausing runs before playing, inside the same posted block, so only the selected holder
        // is left playing.
        viewPager.post {
            adapter.pauseAllVideos(getRecyclerView())
            LOG.D(TAG, "播放当前页面视频: Adapter 位置=$position")

            // 播放当前视频
            adapter.playVideoAt(position, getRecyclerView())
        }

        // 延迟通知外部监听器，确保视频加载完成
        viewPager.postDelayed({
            // Reads the adapter's real position when the delayed runnable runs, not at selection
            // time. After a quick second swipe it may therefore not match the captured position
            // argument.
            val realPosition = adapter.getCurrentRealPosition()
            val content = adapter.getVideoModelAtRealPosition(realPosition)
            onPageSelected?.invoke(position, content)
        }, 200) // 延迟200ms，确保视频播放已开始
        LOG.D(TAG, "=== onPageSelected 结束 ===")
    }

    /**
     * 停止所有视频播放并释放资源
     */
    fun stopAllVideos() {
        // Errors from the RecyclerView cast or from holder calls are caught and logged, and
        // currentPosition is then left unchanged.
        try {
            // 暂停所有视频播放
            val recyclerView = getRecyclerView()

            adapter.pauseAllVideos(recyclerView)

            // 释放所有ViewHolder的播放器资源
            for (i in 0 until adapter.itemCount) {
                // Only holders that are currently laid out are returned. Positions without one are
                // skipped and their players are not unbound here.
                val viewHolder = recyclerView.findViewHolderForAdapterPosition(i)
                if (viewHolder is ShortVideoCardPagerAdapter.VideoCardViewHolder) {
                    viewHolder.unbind()
                }
            }

            // 重置当前播放位置
            currentPosition = -1

            LOG.D(TAG, "已停止并释放所有视频播放器")
        } catch (e: Exception) {
            LOG.E(TAG, "停止所有视频时发生错误", e)
        }
    }
}
