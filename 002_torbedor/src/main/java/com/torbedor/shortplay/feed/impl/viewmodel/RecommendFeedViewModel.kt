/*
 * Serves the recommended short-play feed from one repository path, and can fetch the first page
 * early from the companion before any view model exists. preRequest stores an IO-dispatcher
 * Deferred in shared companion state, and the next load of any view model instance takes it
 * instead of calling the repository. Each refresh load writes the current time to preferences, and
 * the next refresh reads it to set first_today. The view model also keeps ad-insertion state that
 * refresh resets, and it patches list items that share a playId.
 */
package com.torbedor.shortplay.feed.impl.viewmodel

import android.text.format.DateUtils
import androidx.lifecycle.ViewModelProvider
import com.torbedor.app.account.api.account
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.player.ui.fragment.BaseFeedFragment
import com.torbedor.shortplay.feed.impl.viewmodel.repository.FeedRepository
import com.torbedor.utils.LOG
import com.torbedor.utils.db.SPHelperTemp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class RecommendFeedViewModel : AbsFeedViewModel() {

    companion object {
        private const val FEED_PATH = "/bookstore/short_play/recommend/list"

        private const val PAGE_SIZE = 10

        private const val KEY_REFRESH_TIME = "rec_feed_refresh_time"

        var preRequestDeferred: Deferred<Pair<List<VideoModel>, Long>?>? = null

        private const val TAG = "RecommendFeedViewModel"


        private fun getQueryParams(isRefresh: Boolean): Map<String, String> {
            val params = HashMap<String, String>()
            params["size"] = PAGE_SIZE.toString()
            params["mode"] = "dsdd_home"
            // behavior is "1" for a refresh and "2" for loading more, and only refreshes send
            // first_today.
            params["behavior"] = if (isRefresh) "1" else "2"
            if (isRefresh) {
                // A stored time that falls today gives "2", otherwise "1"; with nothing stored the
                // default 0 is the epoch, which is never today, so the first refresh sends "1".
                params["first_today"] =
                    if (DateUtils.isToday(
                            SPHelperTemp.getInstance().getLong(KEY_REFRESH_TIME, 0)
                        )
                    ) "2" else "1"
            }

            return params
        }

        fun preRequest() {
            // With a blank account name nothing is started, and any earlier Deferred is left in
            // place.
            if (account().name.isBlank()) return
            // The scope is not tied to any lifecycle, so the request keeps running until a load
            // awaits it, even with no view model alive.
            preRequestDeferred =
                CoroutineScope(Dispatchers.IO).async {
                    FeedRepository(FEED_PATH).getVideoItemsWithCursor(getQueryParams(true))
                }
        }

        fun getViewModel(feedFragment: BaseFeedFragment<*>? = null): RecommendFeedViewModel? {
            // Returns null for a missing or unattached fragment, and any exception while creating
            // the view model also gives null.
            return if (feedFragment != null && feedFragment is BaseFeedFragment<*> && feedFragment.isAdded) {
                try {
                    ViewModelProvider(feedFragment, ViewModelProvider.NewInstanceFactory())[RecommendFeedViewModel::class.java]
                }catch (e:Exception){
                    null
                }
            } else {
                null
            }
        }
    }

    override fun getQueryParams(isRefresh: Boolean): Map<String, String> {
        return Companion.getQueryParams(isRefresh)
    }

    override val feedRepository: FeedRepository = FeedRepository(FEED_PATH)

    //预加载作为下一次刷新数据
    private suspend fun preloadAwaitOrNull(): Pair<List<VideoModel>, Long>? {
        // The preload is used at most once: the first load that starts after preRequest takes it,
        // whether refresh or not.
        return preRequestDeferred
            ?.also { preRequestDeferred = null }
            ?.let {
                // A failed await turns into null, so getVideoItemsWithCursor falls back to the
                // repository.
                runCatching { it.await() }
                    .also { result ->
                        if (result.isSuccess) {
                            LOG.D(TAG, "命中预加载")
                        }
                    }
                    .onFailure { error -> LOG.E(TAG, "未命中预加载", error) }
                    .getOrNull()
            }
    }

    override suspend fun getVideoItemsWithCursor(isRefresh: Boolean): Pair<List<VideoModel>, Long>? {
        // The refresh time is written after either source returns, even when the result is null.
        return (preloadAwaitOrNull() ?: super.getVideoItemsWithCursor(isRefresh))
            .also {
                if (isRefresh) {
                    SPHelperTemp.getInstance().setLong(KEY_REFRESH_TIME, System.currentTimeMillis())
                }
            }
    }

    var currentInsertAdPageIndex = 0

    /**
     * Ad index, map and visible ad positions start over together with the base refresh.
     */
    override fun refresh() {
        super.refresh()
        currentInsertAdPageIndex = 0
        map.clear()
        visibleAdPositionList.clear()
    }

    val map = mutableMapOf<Int, Boolean>()

    val visibleAdPositionList = mutableListOf<Int>()

    fun clearDataSource() {
        // postValue lets this run off the main thread; observers see the empty list once the main
        // thread applies it.
        _dataSource.postValue(emptyList())
    }

    /**
     * Matching items are updated in place, and the copied list is posted as a new instance; when
     * both playIds are null, those items match too.
     */
    fun syncVideoByPlayId(updateVideoModel: ExternalVideoModel) {
        val newList = dataSource.value
            ?.toMutableList() ?: arrayListOf()
        newList.forEach {
            if (it is ExternalVideoModel
                && it.collectionInfo?.playId == updateVideoModel.collectionInfo?.playId
            ) {
                it.update(updateVideoModel)
            }
        }
        _dataSource.postValue(newList)
    }
}
