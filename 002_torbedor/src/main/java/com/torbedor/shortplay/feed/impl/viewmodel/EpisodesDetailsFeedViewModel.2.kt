package com.torbedor.shortplay.feed.impl.viewmodel

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeDataSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogVM
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.player.bean.OrderBean
import com.torbedor.shortplay.feed.impl.player.bean.PlayEndRecommendBean
import com.torbedor.shortplay.feed.impl.player.bean.PlayInfoPageData
import com.torbedor.shortplay.feed.impl.player.ui.view.ScrollTabLayout
import com.torbedor.shortplay.feed.impl.player.utils.PageComputeHelper
import com.torbedor.utils.LOG
import com.torbedor.utils.extension.gone
import com.torbedor.utils.extension.visible
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

// Excerpt: this file shows one part of the view model that drives episode lists and
// purchase flows for the episodes details screen. It covers the data source that appends
// the play-end recommendation, episode lookup by order, unlock and buy selection, merging
// ad items into lists, tab shadow visibility, reloading episodes after buying and
// resetting the pay state. Members used here but declared elsewhere:
//   fun getChainIds(): HashMap<String, String>
//   fun getPlayInfoPageData(playId: String): PlayInfoPageData?
class EpisodesDetailsFeedViewModel : AbsFeedViewModel(), ShortVideoSelectionDialogVM,
    EpisodeDataSource<VodItem> {

    private var isPaySuccess: Boolean? = null
    private var orderBean: OrderBean? = null

    private var totalCount: Int = 0

    ///对应弹窗剧集广告的位置
    private val insertedAdItemsMap = mutableMapOf<Int, VodItem>()

    private var chainIds = HashMap<String, String>()

    private val playEndRecommendLiveData = MutableLiveData<PlayEndRecommendBean>()

    private var playIdForPageData = HashMap<String, HashMap<Int, PlayInfoPageData>>()

    // Once every episode is loaded, the play-end recommendation is appended to the list
    override val dataSource: LiveData<List<VodItem>> by lazy {
        val dataSource = MediatorLiveData<List<VodItem>>()
        dataSource.addSource(_dataSource) { list ->
            if (list.isNullOrEmpty()) {
                dataSource.value = list
            } else if (list.size >= totalCount) {
                // listOfNotNull drops a missing recommendation, so an empty bean slot never adds a
                // null item. With totalCount at 0, any non-empty list gets the recommendation
                // appended.
                dataSource.value = list + listOfNotNull(playEndRecommendLiveData.value)
            } else {
                dataSource.value = list
            }
        }
        // Records the first recommended item's chain id under its numeric id. When the loaded list
        // is still shorter than totalCount, this source leaves the published value unchanged.
        dataSource.addSource(playEndRecommendLiveData) { bean ->
            bean?.list?.getOrNull(0)?.let { recommend ->
                recommend.id?.toInt()?.let { id ->
                    getChainIds()[id.toString()] = recommend.chainId
                }
            }
            val current = _dataSource.value
            if (current.isNullOrEmpty()) {
                // An empty or null episode list is published as empty, never as the recommendation
                // alone.
                dataSource.value = emptyList()
            } else if (current.size >= totalCount) {
                dataSource.value = current + listOfNotNull(playEndRecommendLiveData.value)
            }
        }
        dataSource
    }

    private fun findVideoModelByOrder(playId: String, order: Int): VideoModel? {
        val playInfoPageData = getPlayInfoPageData(playId)
        for (i in playInfoPageData?.videos ?: return null) {
            if (i.collectionInfo?.order == order) {
                return i
            }
        }
        return null
    }

    internal fun getBuyEpisodes(
        videoModel: ExternalVideoModel,
        totalMoney: Int
    ): ArrayList<ExternalVideoModel> {
        val externalVideoModels = arrayListOf<ExternalVideoModel>()

        if (videoModel.canPlay != 1 || videoModel.url.isNullOrEmpty()) {
            val playId = videoModel.collectionInfo?.playId ?: return externalVideoModels
            // The selected episode is always included, whatever totalMoney is.
            var orderNew = videoModel.collectionInfo?.order ?: return externalVideoModels
            externalVideoModels.add(videoModel)
            var price = videoModel.price
            // Looks at up to two orders after the selected one and stops past currentCount. For
            // example, with prices 10, 20, 30 and totalMoney 35, the first two are taken and the
            // third is not.
            for (step in 0 until 2) {
                orderNew++
                if (orderNew > videoModel.collectionInfo?.currentCount!!) {
                    break
                }
                val page = PageComputeHelper.getPage(orderNew)
                val playInfoPageData =
                    playIdForPageData.get(playId)?.get(page) ?: return externalVideoModels
                val order = orderNew
                playInfoPageData.videos?.forEach {
                    if (it is ExternalVideoModel && it.collectionInfo?.order == order && it.canPlay != 1) {
                        // The price is added before the budget check, so one over-budget episode
                        // also excludes every later one.
                        price += it.price
                        if (price <= totalMoney) {
                            externalVideoModels.add(it)
                        }

                    }
                }
            }
        }
        // The result is empty when the selected episode is playable and has a URL.
        return externalVideoModels

    }

    private fun cantBuyNeedUnlock(it: ExternalVideoModel): Boolean {
        return it.canPlay==1
    }

    internal fun getNeedUnlockVideoModels(
        playId: String,
        startOrder: Int,
        totalCount: Int,
        needUnLockNum: Int
    ): List<ExternalVideoModel> {
        val externalVideoModels = mutableListOf<ExternalVideoModel>()
        if (needUnLockNum > 0) {
            var count: Int = 0
            // The lookup uses i + 1, so orders startOrder+1 through totalCount+1 are scanned. Here
            // totalCount is the parameter, not the field.
            for (i in startOrder..totalCount) {
                val it = findVideoModelByOrder(playId, i + 1) as? ExternalVideoModel ?: continue
                if (cantBuyNeedUnlock(it)) {
                    continue
                }
                count++
                externalVideoModels.add(it)
                // Stops once needUnLockNum unlockable episodes are found. Already playable ones do
                // not count.
                if (count == needUnLockNum) {
                    break
                }
            }
        }
        return externalVideoModels
    }

    private fun cantBuyPrepareUnlock(it: ExternalVideoModel): Boolean {
        return it.canPlay==1
    }
    internal fun getPrepareUnlockVideoModels(
        playId: String,
        startOrder: Int,
        balance: Int,
        prepareUnlock: Int
    ): List<ExternalVideoModel> {
        val externalVideoModels = mutableListOf<ExternalVideoModel>()
        var balance = balance
        for (i in 1..prepareUnlock) {
            // Covers orders startOrder+1 through startOrder+prepareUnlock. Missing or non-external
            // entries are skipped.
            val it = findVideoModelByOrder(playId, startOrder + i) as? ExternalVideoModel ?: continue
            if (cantBuyPrepareUnlock(it)) {
                continue
            }
            // The first unaffordable episode ends the run instead of being skipped. For example, a
            // balance of 50 with prices 20, 20, 20 yields two.
            if (balance < it.price) {
                break
            }
            balance -= it.price
            externalVideoModels.add(it)
        }
        return externalVideoModels
    }

    private fun onTabScrollChanged(
        tabShadowLeft: View,
        tabShadowRight: View,
        layout: ScrollTabLayout,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {

        // A direction of -1 checks for hidden content on the left, 1 checks for content on the
        // right.
        if (layout.canScrollHorizontally(-1)) {
            tabShadowLeft.visible()
        } else {
            tabShadowLeft.gone()
        }

        if (layout.canScrollHorizontally(1)) {
            tabShadowRight.visible()
        } else {
            tabShadowRight.gone()
        }

    }


    private fun mergeAdsIntoList(videos: List<VodItem>): List<VodItem> {
        // With no ads, the same list instance is returned rather than a copy.
        if (insertedAdItemsMap.isEmpty()) {
            return videos
        }

        val resultVideos = mutableListOf<VodItem>()

        videos.forEach { video ->
            // 添加原始视频
            resultVideos.add(video)

            // 如果当前视频的 order 在广告映射中存在，则在其后插入广告
            val episodesOrder = (video as? ExternalVideoModel)?.episodesOrder
            if (episodesOrder != null && episodesOrder in insertedAdItemsMap) {
                insertedAdItemsMap[episodesOrder]?.let { adItem ->
                    resultVideos.add(adItem)
                }
            }
        }

        return resultVideos
    }

    private fun requestEpisodesFromBuy(
        collectionPlayId: String,
        itemIds: ArrayList<Int>,
        buyErrorCode : Int = 0,
        errorBlock: (Int) -> Unit = {}
    ) {
        // An empty itemIds throws here. startOrder is the first id, not the smallest, while
        // endOrder is the largest.
        val startOrder = itemIds[0]
        var endOrder = startOrder
        val chainId: String? = chainIds.get(collectionPlayId)

        itemIds.forEach {
            endOrder = endOrder.coerceAtLeast(it)
        }
        LOG.D("EpisodesDetailsFeedViewModel", "requestEpisodesFromBuy startIndex =$startOrder endIndex=$endOrder")

        launch(block = {
            requestEpisodesFromBuyRequest(collectionPlayId, startOrder, endOrder, chainId)
        }, success = {
            viewModelScope.launch {
                requestEpisodesFromBuyPage(it, errorBlock = errorBlock, buyErrorCode)
            }
        }, failed = {
            viewModelScope.launch {
                requestEpisodesFromBuyFailed(itemIds, errorBlock = errorBlock, buyErrorCode)
            }
        })
    }


    /*** 重置支付标记 */
    private fun CoroutineScope.resetPayFlag() {
        // The receiver scope's job is cancelled before the pay state is cleared.
        cancel()
        this@EpisodesDetailsFeedViewModel.isPaySuccess = null
        this@EpisodesDetailsFeedViewModel.orderBean = null
    }
}
