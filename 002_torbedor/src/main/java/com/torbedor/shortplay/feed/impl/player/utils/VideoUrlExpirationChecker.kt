/*
 * Keeps play URLs in the feed fresh by asking the fragment's view model to refetch any whose
 * expiry time, in epoch seconds, is less than 1200 seconds away. There are two entry points:
 * checkUrlBeforePlay runs when a video starts, and checkProgress acts once playback reaches 90%.
 * Each one branches on the fragment type: the episodes fragment refreshes by episode order in
 * batches, and the recommend fragment checks up to three list neighbours on each side one item at
 * a time. The checkedVideos keys make progress checks fire once per key until reset is called, and
 * all requests run on the fragment's lifecycleScope with Dispatchers.IO.
 */
package com.torbedor.shortplay.feed.impl.player.utils

import androidx.lifecycle.lifecycleScope
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.player.ui.fragment.BaseFeedFragment
import com.torbedor.shortplay.feed.impl.player.ui.fragment.EpisodesDetailsFeedFragment
import com.torbedor.shortplay.feed.impl.player.ui.fragment.RecommendFeedFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 视频 URL 过期检查工具类
 * 用于检测视频 URL 是否即将过期，并自动更新选集视频 URL
 */
class VideoUrlExpirationChecker {

    companion object {
        private const val TAG = "VideoUrlExpirationChecker"
        
        // URL 过期阈值：20分钟（以秒为单位）
        private const val URL_EXPIRE_THRESHOLD_SECOND = 1200
        
        // 选集播放时的检查配置
        private const val CHECK_THRESHOLD = 0.9  // 播放进度阈值（90%）
        
        // 批量更新上限
        private const val MAX_UPDATE_VIDEOS = 30  // 选集单次更新最多30个
        /**
         * Used as a radius around the current index rather than a request cap, so one check can
         * cover up to seven items, each with its own request.
         */
        private const val MAX_UPDATE_RECOMMEND_VIDEOS = 3  // 推荐单次更新最多3个
    }

    // 已检查过的视频集合，避免重复检查
    private val checkedVideos = mutableSetOf<String>()
    
    /**
     * 重置检查状态
     */
    fun reset() {
        // Clearing the keys lets progress checks that already fired run again for the same episode
        // or play.
        checkedVideos.clear()
    }
    
    /**
     * 检查 URL 是否即将过期
     *
     * @param expireTimeSecond URL 过期时间（秒时间戳）
     * @return 如果即将过期或已过期返回 true
     */
    private fun isUrlExpiringSoon(expireTimeSecond: Long): Boolean {
        // An expiry of zero or less counts as never expiring. With now = 1000, an expiry of 2100
        // leaves 1100 < 1200 and gives true; an expiry already passed gives a negative gap and
        // also true.
        return expireTimeSecond > 0 && 
               (expireTimeSecond - System.currentTimeMillis() / 1000) < URL_EXPIRE_THRESHOLD_SECOND
    }
    
    /**
     * 播放器自动检查视频URL是否过期
     * @param fragment BaseFeedFragment实例
     * @param currentPosition 当前播放位置（毫秒）
     * @param duration 总时长（毫秒）
     */
    fun checkProgress(
        fragment: BaseFeedFragment<*>,
        item: ExternalVideoModel?,
        currentPosition: Long,
        duration: Long
    ) {
        // A zero duration is rejected before the division, and position 0 means nothing has played
        // yet.
        if (item == null || duration <= 0 || currentPosition <= 0) return
        
        // For example, 54000 / 60000 = 0.9, which meets the threshold. Every later progress tick
        // also passes, so the callees deduplicate.
        val progressPercent = currentPosition.toDouble() / duration.toDouble()
        
        // 播放超过阈值时检查
        if (progressPercent >= CHECK_THRESHOLD) {
            // Fragments of any other type are ignored.
            when (fragment) {
                is EpisodesDetailsFeedFragment -> checkEpisodesOnProgress(fragment, item, progressPercent)
                is RecommendFeedFragment -> checkRecommendOnProgress(fragment, item, progressPercent)
            }
        }
    }
    
    /**
     * 在播放进度时检查选集URL是否过期
     */
    private fun checkEpisodesOnProgress(
        fragment: BaseFeedFragment<*>,
        item: ExternalVideoModel,
        progressPercent: Double
    ) {
        val collectionInfo = item.collectionInfo ?: return
        val playId = collectionInfo.playId
        val currentOrder = collectionInfo.order
        val totalCount = collectionInfo.currentCount
        
        // 如果没有下一集，不需要检查
        if (currentOrder >= totalCount) return
        
        // The key pairs play and order, for example "p1-3", so each episode triggers the
        // look-ahead once per reset.
        val checkedKey = "${playId}-${currentOrder}"
        
        // 检查当前视频是否播放达到90%，并且即将预加载（+1 当前集）
        if (!checkedVideos.contains(checkedKey)) {
            // The key is stored before the lookup, so a missing or still-valid next episode is not
            // checked again during this episode.
            checkedVideos.add(checkedKey)
            preCheckAndUpdateBatchEpisodes(fragment, playId, currentOrder, totalCount)
        }
    }
    
    /**
     * 在播放进度时检查推荐URL是否过期
     */
    private fun checkRecommendOnProgress(
        fragment: BaseFeedFragment<*>,
        item: ExternalVideoModel,
        progressPercent: Double
    ) {
        val collectionInfo = item.collectionInfo ?: return
        // The key uses only playId, so one play is checked once on progress no matter which of its
        // items is playing.
        val key = "recommend_${collectionInfo.playId}"
        
        // 避免重复检查
        if (checkedVideos.contains(key)) return
        checkedVideos.add(key)
        
        // 执行批量检查（前后3个视频）
        checkRecommendOnStart(fragment, item, progressPercent)
    }
    
    /**
     * 在视频开始播放前检查URL是否过期
     */
    fun checkUrlBeforePlay(fragment: BaseFeedFragment<*>, item: ExternalVideoModel?) {
        if (item == null) return
        
        when (fragment) {
            is EpisodesDetailsFeedFragment -> checkEpisodesOnStart(fragment, item)
            is RecommendFeedFragment -> checkRecommendOnStart(fragment, item, 0.0)
        }
    }
    
    /**
     * 在选集视频开始播放前检查URL是否过期
     */
    private fun checkEpisodesOnStart(fragment: BaseFeedFragment<*>, item: ExternalVideoModel) {
        val collectionInfo = item.collectionInfo ?: return

        // Stops if the view model or its current list is null.
        val dataSource = fragment.viewModel?.dataSource?.value ?: return
        val size = dataSource.size

        // indexOf relies on equals, and an item not found in the list ends the check.
        val position = dataSource.indexOf(item)
        if (position < 0) return
        // Neighbour indices are clamped to the list bounds. At position 0 in a list of 5, preIndex
        // is 0, which is the current item, and nextIndex is 1.
        val nextIndex = minOf(position + 1, size - 1)
        val preIndex = maxOf(position - 1, 0)

        // Entries that are not ExternalVideoModel become null and are left out of the expiry test.
        val nextItem = dataSource[nextIndex] as? ExternalVideoModel
        val preItem = dataSource[preIndex] as? ExternalVideoModel


        // If the current item or either neighbour is expiring, the whole collection is refreshed
        // with ALL, not only the expiring one.
        if (isUrlExpiringSoon(item.expireTime) || (nextItem != null && isUrlExpiringSoon(nextItem.expireTime)) || (preItem != null && isUrlExpiringSoon(preItem.expireTime))) {
            val playId = item.collectionInfo?.playId ?: ""
            val currentOrder = item.collectionInfo?.order ?: 0
            val totalCount = item.collectionInfo?.currentCount ?: 0
            batchUpdateEpisodesUrls(
                fragment,
                playId,
                currentOrder,
                totalCount,
                UpdateDirection.ALL
            )
        }
        
    }
    
    /**
     * 在推荐视频开始播放前检查URL是否过期
     */
    private fun checkRecommendOnStart(
        fragment: BaseFeedFragment<*>,
        item: ExternalVideoModel,
        progressPercent: Double
    ) {
        val collectionInfo = item.collectionInfo ?: return
        val playId = collectionInfo.playId
        
        // 获取当前videoModel在列表中的索引
        val currentIndex = fragment.viewModel?.dataSource?.value?.indexOf(item) ?: return
        // An indexOf result of -1 is filtered out by the range test below.
        val totalCount = fragment.viewModel?.dataSource?.value?.size ?: 0
        
        // 检查前后3个视频：索引 ±3
        if (currentIndex >= 0 && totalCount > 0 && currentIndex < totalCount) {
            // 计算检查范围：[currentIndex - 3, currentIndex + 3]
            val startIndex = maxOf(0, currentIndex - MAX_UPDATE_RECOMMEND_VIDEOS)
            // endIndex is exclusive for subList, hence the +1. With index 1 in a list of 10, the
            // window is 0..4, and it includes the current item.
            val endIndex = minOf(totalCount, currentIndex + MAX_UPDATE_RECOMMEND_VIDEOS + 1)

            // 对范围内的视频执行检查（如果需要，发起请求更新）
            fragment.viewModel?.dataSource?.value?.subList(startIndex, endIndex)
                ?.filterIsInstance<ExternalVideoModel>()
                ?.forEach{
                    // Each item is tested on its own, so several coroutines can start from one
                    // call.
                    checkAndUpdateSingleItem(fragment, it)
                }
        }
    }
    
    /**
     * 检查并更新单个视频的URL（如果即将过期）
     */
    private fun checkAndUpdateSingleItem(fragment: BaseFeedFragment<*>, item: ExternalVideoModel) {
        if (isUrlExpiringSoon(item.expireTime)) {
            // One coroutine is started per expiring item, and the fragment's lifecycleScope
            // cancels it when that lifecycle is destroyed.
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                // 调用单集更新接口
                fetchSingleItemUrl(fragment, item)
            }
        }
    }
    
    /**
     * 预检查下一集URL是否过期，如果即将过期则发起批量更新请求
     */
    private fun preCheckAndUpdateBatchEpisodes(
        fragment: BaseFeedFragment<*>,
        playId: String,
        currentOrder: Int,
        totalCount: Int
    ) {
        // No order exists beyond totalCount, so there is no next episode to look up.
        if (currentOrder + 1 > totalCount) return
        
        // 获取下一集数据
        val dataSource = fragment.viewModel?.dataSource?.value?.filterIsInstance<VideoModel>() ?: return
        // The next episode is matched by playId and by order + 1, not by its list position, so the
        // list order does not matter.
        val nextItem = dataSource.find {
            val nextItem = it as? ExternalVideoModel
            nextItem?.collectionInfo?.playId == playId && nextItem?.collectionInfo?.order == currentOrder + 1
        } as? ExternalVideoModel ?: return
        
        // 检查是否即将过期
        if (isUrlExpiringSoon(nextItem.expireTime)) {
            // FORWARD refreshes only the orders after the current one, because the look-ahead only
            // cares about upcoming episodes.
            batchUpdateEpisodesUrls(fragment, playId, currentOrder, totalCount, UpdateDirection.FORWARD)
        }
    }
    
    /**
     * 选集合集视频更新方向
     */
    enum class UpdateDirection {
        FORWARD,       // 前进：更新 currentOrder+1 到末尾
        BACKWARD,      // 后退：更新 1 到 currentOrder-1
        BOTH,          // 双向：更新除 currentOrder 以外的前后视频
        ALL            // 全部：更新合集中的所有视频
    }
    
    /**
     * 选集URL批量更新
     * @param playId 合集ID
     * @param currentOrder 当前播放的索引（从1开始）
     * @param totalCount 合集总数
     * @param direction 更新方向，默认为 FORWARD（向前更新）
     */
    private fun batchUpdateEpisodesUrls(
        fragment: BaseFeedFragment<*>,
        playId: String,
        currentOrder: Int,
        totalCount: Int,
        direction: UpdateDirection = UpdateDirection.FORWARD
    ) {
        val totalVideos = fragment.viewModel?.dataSource?.value?.size ?: 0
        // Orders are capped at both the collection count and the list size. A count of 80 with a
        // 50-item list gives endIndex 50.
        val endIndex = minOf(totalCount, totalVideos)
        
        // 根据方向生成索引列表并分批处理
        val indices = when (direction) {
            // With currentOrder 5 and endIndex 50, this gives orders 6..50.
            UpdateDirection.FORWARD -> (currentOrder + 1)..endIndex
            UpdateDirection.BACKWARD -> 1 until currentOrder
            UpdateDirection.BOTH -> (1 until currentOrder) + ((currentOrder + 1)..endIndex)
            UpdateDirection.ALL -> 1..endIndex
        }.filter { it in 1..endIndex }
        // The list is empty when the current order is the last one or when the list size is 0.
        if (indices.isEmpty()) return
        
        // Ordered indices are split into groups of at most 30, so 6..50 becomes 6..35 and 36..50.
        val batches = indices.sorted().chunked(MAX_UPDATE_VIDEOS)
        
        // The batches are sent one after another inside a single coroutine.
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            updateEpisodesUrlBatch(batches, fragment, playId)
        }
    }

    /** Asks the list's view model for a fresh play URL of [item]. */
    private suspend fun fetchSingleItemUrl(fragment: BaseFeedFragment<*>, item: ExternalVideoModel) {
        // Nothing happens if the fragment has no view model.
        fragment.viewModel?.updateVideoItemUrl(item)
    }

    /** Asks the list's view model for fresh play URLs of play [playId]'s episodes, one request a batch of orders. */
    private suspend fun updateEpisodesUrlBatch(batches: List<List<Int>>, fragment: BaseFeedFragment<*>, playId: String) {
        val viewModel = fragment.viewModel ?: return
        // Each batch is sent as a range made from its first and last order.
        batches.filter { it.isNotEmpty() }.forEach { viewModel.updateVideoItemsUrl(playId, it.first(), it.last()) }
    }
}
