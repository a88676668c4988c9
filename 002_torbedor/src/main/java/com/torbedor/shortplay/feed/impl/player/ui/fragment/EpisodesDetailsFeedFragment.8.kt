package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.graphics.Color
import android.widget.PopupWindow
import android.widget.TextView
import com.bytedance.playerkit.player.event.ActionStart
import com.bytedance.playerkit.player.event.StateStarted
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.app.account.api.account
import com.torbedor.app.account.api.isLogin
import com.torbedor.app.track.ITrackPage
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.data.model.isCollected
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.ad.api.IAdPosManager
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.bean.ADVodItem
import com.torbedor.shortplay.feed.impl.player.bean.PlayEndRecommendBean
import com.torbedor.shortplay.feed.impl.player.provider.FeedProviderImpl
import com.torbedor.shortplay.feed.impl.player.utils.PlaySpeedRecordUtils
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.UIState
import com.torbedor.shortplay.push.api.reportTechTracePlayerBehavior
import com.torbedor.shortplay.push.api.provider.IPushCfgProvider
import com.torbedor.utils.LOG
import kotlinx.coroutines.Job
import org.json.JSONObject

@Module("feed")
@Route(path = "/plugin/MAIN/feed/VideoDetailFeedFragment")
class EpisodesDetailsFeedFragment : BaseRedPackAndAdFragment<EpisodesDetailsFeedViewModel>(),
    ITrackPage {

    private var lastAdInsertCount = 0

    private var watchedCountableVideoCount = 0

    override var fromScene: String = ""

    private var kocWord = ""

    var canStartTryListenOrPlay = true

    // 页面可见且仍展示同一视频项时，上报获取播放内容埋点
    private fun trackGetVideoItemIfCurrent(lastGetVideoItem: VodItem) {
        if (!isResumed) {
            return
        }
        // Identity checks, not equals. Tracking runs only while resumed and only for the item
        // still on screen, and never twice in a row for the same item.
        if (lastGetVideoItem !== currentShowVideoData) {
            return
        }
        if (this.lastGetVideoItem === lastGetVideoItem) {
            return
        }
        trackEnterPage(lastGetVideoItem)
        if (lastGetVideoItem is ExternalVideoModel) {
            if (viewModel?.isUnlockUsr() == false) {
                mViewTrack.doTrackEvent("get_play_content", JSONObject().apply {
                    putIfAbsent("xianying_track", "播放器")
                    // canPlay == 1 reports the item as feed content. Any other value reports the
                    // unlock module instead.
                    if (lastGetVideoItem.canPlay == 1) {
                        putIfAbsent("position", "dynamic_feed_content")
                        putIfAbsent(
                            "is_collectstatus",
                            (lastGetVideoItem as VideoModel).isCollected().toString()
                        )
                        putIfAbsent(
                            "request_id",
                            viewModel?.chainIds?.get(lastGetVideoItem.collectionInfo?.playId) ?: ""
                        )
                    } else {
                        putIfAbsent("position", "解锁模块")
                        putIfAbsent("content", "充值解锁")
                        viewModel?.closeCashierTaskInfo?.dmp_id?.let {
                            putIfAbsent("crowdpack_id", it)
                        }
                    }
                    putVideoModelIfAbsent(lastGetVideoItem)
                })
                // The reward ad report goes only with the locked branch and only when the view
                // model allows reward exposure.
                if (lastGetVideoItem.canPlay != 1 && viewModel?.reportRewardExpose() == true) {
                    reportAdPlayContent(lastGetVideoItem)
                }
            }
        } else if (lastGetVideoItem is PlayEndRecommendBean) {
            mViewTrack.doTrackEvent("get_play_content", JSONObject().apply {
                putIfAbsent("xianying_track", "播放器")
                putIfAbsent("position", "完播模块")
                putIfAbsent("duanju_id", lastGetVideoItem.list?.firstOrNull()?.id)
                putIfAbsent("duanju_name", lastGetVideoItem.list?.firstOrNull()?.name)
                putIfAbsent("main_duanju_id", currentPlayId)
                putIfAbsent(
                    "main_duanju_name",
                    viewModel?.getPlayInfoPageData(currentPlayId)?.name
                )
            })
        }
        // Recorded even when nothing was tracked, such as for an unlocked user or another item
        // type, so a repeat call for this item stays silent.
        this.lastGetVideoItem = lastGetVideoItem
    }

    private fun trackRewardAdPlay() {
        mViewTrack.doTrackEvent("get_play_content", JSONObject().apply {
            putIfAbsent("xianying_track", "播放器")
            putIfAbsent("resource_id", viewModel?.closeCashierTaskInfo?.id ?: "")
            putIfAbsent("position", "激励视频解锁广告")
        })
    }

    private fun trackTryListenOrWatchEvent(
        windowName: String,
        content: String,
        videoModel: ExternalVideoModel
    ) {
        mViewTrack.doTrackEvent("get_toast_content", JSONObject().apply {
            putVideoModelIfAbsent(videoModel)
            putIfAbsent("window_name", windowName)
            putIfAbsent("content", content)
            putIfAbsent("position", "解锁模块")
        })
    }

    private fun tryInsertAdAtNextPosition(
        currentPosition: Int,
        currentVideoModel: ExternalVideoModel
    ) {
        // 在带广告的列表中查找当前视频项的位置
        val vmDataSource =
            viewModel?.dataSource?.value ?: return
        val vmDataSourceForAD =
            viewModel?.dataSourceWithAD?.value ?: return
        val targetVideoItemPosition = vmDataSourceForAD.indexOf(currentVideoModel)
        val adInsertPosition = targetVideoItemPosition + 1

        // The last episode has order equal to currentCount, so nothing follows it to place an ad
        // before.
        if (currentVideoModel.collectionInfo?.order == currentVideoModel.collectionInfo?.currentCount) {
            LOG.D("EpisodesDetailsFeedFragmentFEED_AD", "当前视频是最后一集, 无法插入广告")
            return
        }

        if (vmDataSource[currentPosition + 1] is PlayEndRecommendBean) {
            LOG.D("EpisodesDetailsFeedFragmentFEED_AD", "下一个视频是剧尾推荐, 跳过插入")
            return
        }

        // 边界检查
        if (adInsertPosition >= vmDataSourceForAD.size) {
            LOG.D(
                "EpisodesDetailsFeedFragmentFEED_AD",
                "下一个位置(${adInsertPosition})越界，无法插入广告"
            )
            return
        }

        // 检查下一个位置是否已经是广告项
        val nextItem = vmDataSourceForAD[adInsertPosition]
        if (nextItem is ADVodItem) {
            LOG.D(
                "EpisodesDetailsFeedFragmentFEED_AD",
                "下一个位置(${adInsertPosition})已存在广告，跳过插入"
            )
            // An ad already in the slot counts as this round's ad. The counter is reset so spacing
            // is measured from it.
            lastAdInsertCount = watchedCountableVideoCount

            return
        }

        // 在下一个位置插入广告
        LOG.D(
            "EpisodesDetailsFeedFragmentFEED_AD",
            "在位置 ${adInsertPosition} 插入广告（当前视频集数: ${currentVideoModel.episodesOrder}, " +
                    "可计数视频计数: $watchedCountableVideoCount）"
        )
        tryInsertAdItem(adInsertPosition)
    }

    private fun tryInsertAdItem(insertPos: Int) {
        LOG.D("EpisodesDetailsFeedFragmentFEED_AD", "尝试插入广告，位置：$insertPos")

        val adView = idPosManager?.getAdView(activity)

        if (adView != null) {
            if (viewModel?.insertVodItem(
                    insertPos, ADVodItem(
                        adView
                    )
                ) == true
            ) {
                LOG.D(
                    "EpisodesDetailsFeedFragmentFEED_AD",
                    "插入广告成功，位置：$insertPos, 更新计数状态"
                )
                viewModel?.insertedAdPositionMap?.put(insertPos, true)
                // State is updated only when insertVodItem reports success. A null ad view or a
                // refused insert leaves the counter unchanged, so the next call tries again.
                setLastInsertAdPageIndex(insertPos)
                lastAdInsertCount = watchedCountableVideoCount
            }
        }
    }

    private var lastGetVideoItem: VodItem? = null

    var currentPosition = 0

    private fun updatePopContent() {
        // The replay cache is empty until a state is emitted. In that case the default speed falls
        // back to 1.0.
        val uiState =
            EpisodesDetailsFeedViewModel.uiState.replayCache.firstOrNull() as UIState?
        val currentSpeed = uiState?.speedConfig?.remote?.value ?: 1.0f
        // The "(默认)" label follows the remote default speed. The highlight follows the speed the
        // user picked, so the two can mark different rows.
        speedPop?.contentView?.findViewById<TextView>(R.id.tv_75)?.run {
            setTextColor(Color.WHITE)
            text = "0.75X" + if (currentSpeed == 0.75f) " (默认)" else ""
        }
        speedPop?.contentView?.findViewById<TextView>(R.id.tv_100)?.run {
            setTextColor(Color.WHITE)
            text = "1.0X" + if (currentSpeed == 1.0f) " (默认)" else ""
        }
        speedPop?.contentView?.findViewById<TextView>(R.id.tv_1250)?.run {
            setTextColor(Color.WHITE)
            text = "1.25X" + if (currentSpeed == 1.25f) " (默认)" else ""
        }
        speedPop?.contentView?.findViewById<TextView>(R.id.tv_150)?.run {
            setTextColor(Color.WHITE)
            text = "1.5X" + if (currentSpeed == 1.5f) " (默认)" else ""
        }
        speedPop?.contentView?.findViewById<TextView>(R.id.tv_200)?.run {
            setTextColor(Color.WHITE)
            text = "2.0X" + if (currentSpeed == 2.0f) " (默认)" else ""
        }

        val hightColor = this.resources.getColor(R.color.vest_color_accent)

        // A speed outside these five values leaves every row white.
        when (PlaySpeedRecordUtils.currentSpeed) {
            0.75f -> {
                speedPop?.contentView?.findViewById<TextView>(R.id.tv_75)?.setTextColor(hightColor)
            }

            1.0f -> {
                speedPop?.contentView?.findViewById<TextView>(R.id.tv_100)?.setTextColor(hightColor)
            }

            1.25f -> {
                speedPop?.contentView?.findViewById<TextView>(R.id.tv_1250)
                    ?.setTextColor(hightColor)
            }

            1.5f -> {
                speedPop?.contentView?.findViewById<TextView>(R.id.tv_150)?.setTextColor(hightColor)
            }

            2.0f -> {
                speedPop?.contentView?.findViewById<TextView>(R.id.tv_200)?.setTextColor(hightColor)
            }
        }
    }

    var checkVideoPauseJob: Job? = null

    private var isLogin = false

    private var isVip = false

    @JvmField
    var currentPlayId = ""

    private fun updateUserStatus() {
        val account = account()
        isLogin = account.isLogin()
        isVip = account.isVip
    }

    @JvmField
    var speedPop: PopupWindow? = null

    var idPosManager: IAdPosManager? = null

    val kocName: String
        get() = kocWord

    override fun dispatchPlaybackEvent(event: Event) {
        // Base handling runs first. ActionStart records 40 and StateStarted records 50.
        super.dispatchPlaybackEvent(event)
        if (event is ActionStart) {
            setDatasourceMaxState(40)
            // Player behavior is reported only for sessions opened from a push.
            if (FeedProviderImpl.isPush(getFrom())) {
                IPushCfgProvider.insOrNull()?.getPushData()?.let {
                    it.reportTechTracePlayerBehavior("播放action")
                }
            }
        } else if (event is StateStarted) {
            setDatasourceMaxState(50)
            if (FeedProviderImpl.isPush(getFrom())) {
                IPushCfgProvider.insOrNull()?.getPushData()?.let {
                    it.reportTechTracePlayerBehavior("播放state")
                }
            }
        }
    }

    private var datasourceMaxState = 0

    fun getDatasourceMaxState(): Int {
        return datasourceMaxState
    }

    fun getLastInsertAdPageIndex(): Int {
        // -1 means no view model, with no index recorded.
        return viewModel?.lastInsertAdPageIndex ?: -1
    }

    fun checkJumpToNextPage(viewModel: EpisodesDetailsFeedViewModel?, playIndex: Int): Boolean {
        viewModel?.run {
            val dataSource = dataSource.value ?: emptyList()
            // playIndex is used as is, not incremented. Callers pass the index they intend to move
            // to.
            val nextPosition = playIndex
            if (dataSource.getOrNull(nextPosition) is PlayEndRecommendBean) {
                // Moving is blocked only when that slot is the end-of-series recommendation and
                // lies inside a known, non-zero total. For example, with totalCount 10 and a
                // recommendation at 5, this returns false. With no view model or an empty list,
                // the result is true.
                if (totalCount > 0 && nextPosition < totalCount) {
                    return false
                }
            }
        }
        return true
    }
}
