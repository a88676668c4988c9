/*
 * Handles taps, gestures and exposure events for one short-play feed item and turns them into
 * view-model calls, navigation and analytics. onCreateView adds a teenager-mode interceptor, and
 * onViewCreated publishes this block and subscribes to the "on_click", "track_play_time" and
 * "on_track_event" streams, whose string types are routed to private handlers. Each handler reads
 * the current VideoModel from the shared block data with getData, calls the player, feed or
 * episodes-details view model, and reports an event through TrackUtils with the track view. The
 * like, collect and follow result callbacks undo the local state change when the server call
 * fails.
 */
package com.torbedor.shortplay.feed.impl.player.block

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.bytedance.playerkit.player.playback.VideoView
import com.qihoo360.replugin.RePlugin
import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.putIfAbsent
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.data.model.isCollected
import com.torbedor.app.vod.scene.data.model.isFollowed
import com.torbedor.app.vod.scene.data.model.isLiked
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoAdapter
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.ClickEvent
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.HandleInterceptorBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.InnerClickBlock
import com.torbedor.base.EvaFragment
import com.torbedor.base.NetworkUtil
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.main.api.provider.IMainTabProvider
import com.torbedor.eva.mine.observer.FollowObserver
import com.torbedor.eva.mine.observer.FollowObserverBean
import com.torbedor.incentive.redpackage.base.utils.TrackUtils
import com.torbedor.router.api.Router
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.isVideoMockShortPlay
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.shortplay.feed.impl.player.bean.OpenSelectOrderDialogEvent
import com.torbedor.shortplay.feed.impl.player.bean.UnlockStyle
import com.torbedor.shortplay.feed.impl.player.block.interceptor.TeenagerModeInterceptor
import com.torbedor.shortplay.feed.impl.player.sync.PlayProgressSync
import com.torbedor.shortplay.feed.impl.player.ui.activity.ShortPlayDetailActivity
import com.torbedor.shortplay.feed.impl.player.ui.fragment.EpisodesDetailsFeedFragment
import com.torbedor.shortplay.feed.impl.player.ui.fragment.RecommendFeedFragment
import com.torbedor.shortplay.feed.impl.player.ui.getBarTab
import com.torbedor.shortplay.feed.impl.player.ui.getContentSource
import com.torbedor.shortplay.feed.impl.player.ui.clickEventName
import com.torbedor.shortplay.feed.impl.player.ui.showEventName
import com.torbedor.shortplay.feed.impl.player.utils.getEpisodesDetailsFeedViewModel
import com.torbedor.shortplay.feed.impl.player.utils.getFeedPlayerViewModel
import com.torbedor.shortplay.feed.impl.player.utils.getFeedViewModel
import com.torbedor.shortplay.feed.impl.player.utils.getPlayerViewModel
import com.torbedor.shortplay.feed.impl.player.utils.getTrackView
import com.torbedor.shortplay.feed.impl.player.utils.isEpisodesDetails
import com.torbedor.shortplay.feed.impl.viewmodel.AbsFeedViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.shortplay.mine.api.provider.mine
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG
import com.torbedor.utils.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.regex.Pattern

/**
 * @description 点击逻辑
 */
open class VideoInfoClickBlock : InnerClickBlock() {
    /**
     * Has an empty body, so a next-episode click that reaches this block has no effect here.
     */
    override fun episodesNextVideoClick() {
    }

    /**
     * Returns null, so this block adds no layout. Its only setup is adding a
     * TeenagerModeInterceptor to the HandleInterceptorBlock, and that is skipped if no such block
     * is stored in the shared data.
     */
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View? {
        // 青少年模式拦截
        getData(HandleInterceptorBlock::class.java)?.addInterceptor(TeenagerModeInterceptor())
        return null
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // Stores this instance in the shared block data under its own class, so other blocks can
        // look it up with getData.
        putData(this)

        // The subscription handle is not kept, which is what the CheckResult suppression on this
        // method covers. A type string that no branch matches falls through the when and does
        // nothing.
        getObservable("on_click" , String::class.java)
            .subscribe { type ->
                when (type) {
                    "event_share_click" -> { // 分享
                        shareClick()
                    }
                    "event_enter_immerse_click" -> { // 点击进入沉浸式
                        // Entering and leaving immersive mode only send a click event here, with
                        // the same position label and different content labels.
                        trackClickEvent("全屏", "全屏")
                    }
                    "event_exit_immerse_click" -> { // 点击退出沉浸式
                        trackClickEvent("退出全屏", "全屏")
                    }
                    "event_unlock_click" -> { // 充值解锁
                        // The unlock variants differ only in the view-model call: recharge unlock,
                        // video unlock with a feed mode bean, and ad unlock.
                        unlockClick()
                    }
                    "event_video_unlock_click" -> {
                        videoUnlockClick()
                    }
                    "event_unlock_ad_click"-> { // 广告解锁
                        adUnlockClick()
                    }
                    "rank_tag_click" -> { // 排行榜标签点击
                        rankTagClick()
                    }
                    "cancel_collect_pop_click_no" -> { // 取消收藏弹窗 不确定
                        trackCancelCollectPopNotSureClick()
                    }
                    "cancel_collect_pop_click_ok" -> { // 取消收藏弹窗 确定
                        trackCancelCollectPopSureClick()
                    }
                    "event_unlock_ad_try_click" -> { // 广告解锁，试看
                        // The try-watch ad button uses the same ad-unlock path but passes adTry =
                        // true.
                        adUnlockClick(true)
                    }
                    "event_charge_click" -> { // 充值bar 付费点击
                        chargeBtnClick()
                    }
                    "event_unlock_empty_click" -> { // 空白处点击
                        // A tap on the empty part of the unlock panel is only tracked.
                        trackClickEvent("空白", "解锁模块")
                    }
                }
            }
        // Play-time JSON goes to trackPlayTime, which has an empty body in this class, so only an
        // override in a subclass does anything with it.
        getObservable("track_play_time" , JSONObject::class.java)
            .subscribe {
                trackPlayTime(it)
            }
        // Exposure and try-listen/try-watch events arrive here as strings. The first-frame type is
        // matched on purpose, so it falls into an empty branch instead of reaching any tracker.
        getObservable("on_track_event" , String::class.java)
            .subscribe {
                when(it){
                    "track_first_frame" -> {  // 首帧不上报
                    }
                    "track_follow_show"-> { // 关注按钮出现时
                        trackFollowShow()
                    }
                    "track_episodes_next_show"-> { // 追踪下一集按钮曝光
                        trackEpisodesNextShow()
                    }
                    "event_try_listen_end" -> {
                        trackTryListenOrWatchEvent("试听结束", "试听结束")
                    }
                    "event_try_listen_start" -> {
                        trackTryListenOrWatchEvent("试听中", "试听中")
                    }
                    "event_try_watch_start"->{
                        // The start of try-watch sends two events: the toast-content event and a
                        // separate page-show event that carries the business type.
                        trackTryListenOrWatchEvent("试看中", "试看中")
                        trackTryWatchPageShow()
                    }
                    "event_try_watch_end"->{
                        trackTryListenOrWatchEvent("试看结束", "试看结束")
                    }
                    "track_video_item_show" -> {
                        trackVideoItemShow()
                    }
                    "cancel_collect_pop_show" -> { // 取消收藏弹窗 显示
                        trackCancelCollectPopShow()
                    }
                }
            }
    }

    private fun trackVideoItemShow() {

    }

    /**
     * Sends a show event whose name comes from showEventName for the current fragment. The payload
     * starts from the base video info and then adds position, content and the follow flag. Nothing
     * is sent when getTrackView() returns null. The track view must implement ITrackable, because
     * the plain "as" cast throws otherwise.
     */
    private fun trackEpisodesNextShow() {
        getTrackView()?.let { trackView ->
            val barTab = (getFragment() as? EvaFragment)?.pageType?.getBarTab()
            TrackUtils.track(
                trackView as ITrackable, showEventName(getFragment() as? EvaFragment),
                JSONObject().putVideoBaseInfo(this).apply {
                    putIfAbsent("position", "author_portrait") // 埋点位置，author_portrait：头像 | dynamic_feed_content：内容区
                    putIfAbsent("content", "下一集")
                    // The safe call means that is_attentioned is null, not false, when no
                    // VideoModel is stored.
                    putIfAbsent("is_attentioned",getData(VideoModel::class.java)?.isFollowed())
                }
            )
        }
    }

    /**
     * A content-area show event that adds content_source, which getContentSource derives from the
     * current VideoModel.
     */
    private fun trackFirstFrame() {
        getTrackView()?.let { trackView ->
            TrackUtils.track(
                trackView as ITrackable, showEventName(getFragment() as? EvaFragment),
                JSONObject().putVideoBaseInfo(this).apply {
                    putIfAbsent("position", "dynamic_feed_content") // 埋点位置，author_portrait：头像 | dynamic_feed_content：内容区
                    putIfAbsent("content_source", getContentSource(getData(VideoModel::class.java)))
                }
            )
        }
    }

    /**
     * The same shape as the next-episode exposure, but without a content field. It fires when the
     * follow button appears.
     */
    private fun trackFollowShow() {
        getTrackView()?.let { trackView ->
            val barTab = (getFragment() as? EvaFragment)?.pageType?.getBarTab()
            TrackUtils.track(
                trackView as ITrackable, showEventName(getFragment() as? EvaFragment),
                JSONObject().putVideoBaseInfo(this).apply {
                    putIfAbsent("position", "author_portrait") // 埋点位置，author_portrait：头像 | dynamic_feed_content：内容区
                    putIfAbsent("is_attentioned",getData(VideoModel::class.java)?.isFollowed())
                }
            )
        }
    }

    /**
     * This popup exposure carries only window_name under the "pop_window" event, with no base
     * video info.
     */
    private fun trackCancelCollectPopShow() {
        getTrackView()?.let { trackView ->
            TrackUtils.track(
                trackView as ITrackable, "pop_window",
                JSONObject().apply { putIfAbsent("window_name", "取消收藏") }
            )
        }
    }

    /**
     * The apply receiver is only a null gate: trackClickEvent fetches the track view again itself.
     * Choosing "not sure" on the cancel-collect popup reports the collect label, and the request
     * id comes from getCurRequestId.
     */
    private fun trackCancelCollectPopNotSureClick() {
        getTrackView()?.apply {
            trackClickEvent("收藏", "收藏",requestId = getCurRequestId())
        }
    }

    /**
     * Confirming the cancel-collect popup reports the cancel-collect content under the same
     * position label.
     */
    private fun trackCancelCollectPopSureClick() {
        getTrackView()?.apply {
            trackClickEvent("取消收藏", "收藏",requestId = getCurRequestId())
        }
    }

    /**
     * Shared by all four try-listen/try-watch start and end events. Each caller passes the same
     * text as windowName and content, and the position is always the unlock-panel label.
     */
    private fun trackTryListenOrWatchEvent(windowName: String, content: String) {
        getTrackView()?.let { trackView ->
            TrackUtils.track(
                trackView as ITrackable, "get_toast_content",
                JSONObject().putVideoBaseInfo(this).apply {
                    putIfAbsent("window_name", windowName)
                    putIfAbsent("content",content)
                    putIfAbsent("position","解锁模块")
                }
            )
        }
    }

    /**
     * Reports the try-watch page as ad-based or paid, depending on the unlock style the server
     * sent.
     */
    private fun trackTryWatchPageShow() {
        getTrackView()?.let {trackView->
            val viewModel: EpisodesDetailsFeedViewModel? = getEpisodesDetailsFeedViewModel()
            // The ad label is used only when unlockStyleFromServer equals UnlockStyle.AD.value.
            // Any other value, or no episodes-details view model at all (for example on the
            // recommend feed), falls back to the paid label.
            val businessType = viewModel?.run {
                if(unlockStyleFromServer == UnlockStyle.AD.value){
                    "广告"
                }else{
                    "付费"
                }
            }?:"付费"

            TrackUtils.track(
                trackView as ITrackable, "get_play_content",
                JSONObject().putVideoBaseInfo(this).apply {
                    putIfAbsent("business_type", businessType)
                    putIfAbsent("position","try_watch")
                }
            )
        }
    }

    /**
     * The central click tracker. The event name comes from clickEventName for the fragment.
     * Position and bar_tab are always passed, even when they are null, while the five optional
     * arguments are added only when they are non-null. For example, rankTagClick passes only
     * content, position and rankType, so slide_type, resource_id and request_id are left out of
     * the JSON.
     */
    private fun trackClickEvent(content: String?, position: String?, rankType: String? = null, slideType: String? = null, resourceID: String? = null, requestId: String? = null) {
        LOG.D("zjj_track","trackClickEvent requestId:${requestId}")
        getTrackView()?.let { trackView ->
            val barTab = (getFragment() as? EvaFragment)?.pageType?.getBarTab()
            TrackUtils.track(
                trackView as ITrackable, clickEventName(getFragment() as? EvaFragment),
                JSONObject().putVideoBaseInfo(this).apply {
                    putIfAbsent("position", position)// 埋点位置，author_portrait：头像 | dynamic_feed_content：内容区
                    putIfAbsent("bar_tab", barTab)
                    content?.let { putIfAbsent("content", it) }
                    rankType?.let { putIfAbsent("rank_type", it) }
                    slideType?.let { putIfAbsent("slide_type", it) }
                    resourceID?.let { putIfAbsent("resource_id", it) }
                    requestId?.let { putIfAbsent("request_id", it) }
                }
            )
        }
    }

    /**
     * Tracks a tap on the play area. The base info is built with an extra true argument, unlike
     * the other trackers.
     */
    private fun trackPlayState() {
        getTrackView()?.let { trackView ->
            val barTab = (getFragment() as? EvaFragment)?.pageType?.getBarTab()
            TrackUtils.track(
                trackView as ITrackable, clickEventName(getFragment() as? EvaFragment),
                JSONObject().putVideoBaseInfo(this,true).apply {
                    putIfAbsent("xianying_track","播放器")
                    putIfAbsent("position", "播放按钮")// 埋点位置，author_portrait：头像 | dynamic_feed_content：内容区
                    // isPlaying is read at call time. A playing player reports "pause", and
                    // anything else reports "play", including a missing VideoView or player.
                    putIfAbsent("play_state", if (getData(VideoView::class.java)?.player()?.isPlaying == true) "pause" else "play")
                    putIfAbsent("bar_tab", barTab)
                }
            )
        }
    }

    /**
     * Called from seekClick when a seek-bar drag ends. It is open so that subclasses can replace
     * what gets reported.
     */
    open fun trackSeekBar() {
        getTrackView()?.let { trackView ->
            TrackUtils.track(
                trackView as ITrackable, clickEventName(getFragment() as? EvaFragment),
                JSONObject().putVideoBaseInfo(this).apply {
                    putIfAbsent("position", "dynamic_feed_content")// 埋点位置，author_portrait：头像 | dynamic_feed_content：内容区
                    putIfAbsent("is_drag", true)
                }
            )
        }
    }

    /**
     * Called from longPress. It marks the content-area click with is_speed = true.
     */
    private fun trackSpeed() {
        getTrackView()?.let { trackView ->
            val barTab = (getFragment() as? EvaFragment)?.pageType?.getBarTab()
            TrackUtils.track(
                trackView as ITrackable, clickEventName(getFragment() as? EvaFragment),
                JSONObject().putVideoBaseInfo(this).apply {
                    putIfAbsent("position", "dynamic_feed_content")// 埋点位置，author_portrait：头像 | dynamic_feed_content：内容区
                    putIfAbsent("is_speed", true)
                }
            )
        }
    }

    /**
     * Works only when the stored model is an ExternalVideoModel. The feed view model handles the
     * share action, and then the player view model increments the share count for episodesPlayId.
     * Each view model that is null skips its own call without affecting the other.
     */
    private fun shareClick() {
        val viewModel: AbsFeedViewModel? =
            getFeedViewModel()
        (getData(VideoModel::class.java) as? ExternalVideoModel)?.let { video ->
            viewModel?.shareClick(video)
            getPlayerViewModel()?.addShareCount(
                video.episodesPlayId,
                null,
                null,
                getMBlockManager()
            )
        }
    }

    /**
     * Starts the recharge unlock for the current episode with fixed arguments. The click is
     * tracked unless the view model reports isUnlockUsr == true, so it is also tracked when the
     * view model is null.
     */
    private fun unlockClick() {
        val viewModel: EpisodesDetailsFeedViewModel? = getEpisodesDetailsFeedViewModel()
        (getData(VideoModel::class.java) as? ExternalVideoModel)?.let { currentVideoModel ->
            viewModel?.unlockEpisodesItem(
                currentVideoModel,
                0,
                false,
                true,
                true
            )
            if (viewModel?.isUnlockUsr != true) {
                trackClickEvent("充值解锁", "解锁模块")
            }
        }
    }

    /**
     * Takes the feed mode bean from TryWatchBlock first and falls back to PlayUnlockBlock. The
     * current video is written into the bean before the unlock call, so the bean and the unlocked
     * item match. If neither block has a bean, null is passed on.
     */
    private fun videoUnlockClick() {
        val viewModel: EpisodesDetailsFeedViewModel? = getEpisodesDetailsFeedViewModel()
        (getData(VideoModel::class.java) as? ExternalVideoModel)?.let { currentVideoModel ->
            var serverFeedModeBean: FeedModeBean? =
                getData(TryWatchBlock::class.java)?.currentFeedModeBean
            serverFeedModeBean = serverFeedModeBean ?: getData(PlayUnlockBlock::class.java)?.currentFeedModeBean
            serverFeedModeBean?.videoModel = currentVideoModel
            viewModel?.unlockEpisodesByVideoUnlock(currentVideoModel, serverFeedModeBean, viewTrack = getTrackView())
        }
    }

    /**
     * adTry is true only for the try-watch ad button. The task id is read after unlockEpisodesByAd
     * returns and is sent as resource_id, with an empty string when there is none.
     */
    private fun adUnlockClick(adTry : Boolean = false  ) {
        val viewModel: EpisodesDetailsFeedViewModel? =
            getEpisodesDetailsFeedViewModel()
        (getData(VideoModel::class.java) as? ExternalVideoModel)?.let { currentVideoModel ->
            viewModel?.unlockEpisodesByAd(currentVideoModel,adTry)

            val closeCashierTaskId = viewModel?.closeCashierTaskInfo?.id
            trackClickEvent("广告解锁", "解锁模块",resourceID = closeCashierTaskId ?: "")
        }
    }

    /**
     * Jumps to the ranking tab that matches the item's section tag, and uses the first run of
     * digits in the tag content as the position inside that tab.
     */
    private fun rankTagClick() {
        val videoModel: VideoModel? = getData(VideoModel::class.java)
        var rankType: String? = null
        var content: String? = null
        videoModel?.run {
            if (this is ExternalVideoModel) {
                content = this.sectionTag?.content
                rankType = this.sectionTag?.tag_type
                // Only the first match is used. For example, content "top12x5" gives index 12, and
                // content with no digits (or null) gives 0. A digit run too large for Int makes
                // parseInt throw, and nothing here catches it.
                val pattern = Pattern.compile("\\d+") // 编译正则表达式
                val matcher = pattern.matcher(content ?: "") // 创建匹配器

                val index = if (matcher.find()) {
                    val matchedNumber = matcher.group() // 获取匹配的字符串
                    Integer.parseInt(matchedNumber) // 将字符串转换为整数
                } else {
                    0
                }

                // tag_type "new", "soar" and "hot" map to their own tabs. Any other value,
                // including null, selects the collect ranking tab.
                val tab = when (rankType) {
                    "new" -> IMainTabProvider.Tab.MainRecommendRankingNew
                    "soar" -> IMainTabProvider.Tab.MainRecommendRankingSoar
                    "hot" -> IMainTabProvider.Tab.MainRecommendRankingHot
                    else -> IMainTabProvider.Tab.MainRecommendRankingCollect
                }

                // Selects tabs from the outside in: first the ranking tab inside the recommend
                // tab, then the chosen rank tab inside ranking. These calls must stay in this
                // order so that each parent is selected before its child.
                IMainTabProvider.insOrNull()?.setCurTabIndex(
                    IMainTabProvider.Tab.MainRecommendRanking.index,
                    IMainTabProvider.Tab.MainRecommend
                )
                IMainTabProvider.insOrNull()
                    ?.setCurTabIndex(
                        tab.index,
                        IMainTabProvider.Tab.MainRecommendRanking
                    )

                // Hot rankings have one more level. HotAll is selected inside hot, and the numeric
                // index applies inside HotAll. For example, tag_type "hot" with content "No.3"
                // ends at HotAll index 3. Other tabs apply the index directly.
                if (IMainTabProvider.Tab.MainRecommendRankingHot == tab) {
                    IMainTabProvider.insOrNull()
                        ?.setCurTabIndex(
                            IMainTabProvider.Tab.MainRecommendRankingHotAll.index,
                            tab
                        )
                    IMainTabProvider.insOrNull()
                        ?.setCurTabIndex(
                            index,
                            IMainTabProvider.Tab.MainRecommendRankingHotAll
                        )
                } else {
                    IMainTabProvider.insOrNull()?.setCurTabIndex(index, tab)
                }
            }
        }
        // Runs even when the model is not an ExternalVideoModel. In that case content and rankType
        // are still null.
        trackClickEvent(content, "排行榜", rankType)
    }

    /**
     * Tracks a page slide for the item at slide_index, not for the current item. The cast throws
     * if the extra holds a non-String value.
     */
    override fun pageSlide(event: ClickEvent) {
        val position = event.extra["slide_index"] as String?
        val index = position?.toIntOrNull() ?: -1
        if (index >= 0) {
            // Looks the item up in the ShortVideoAdapter held by the parent block manager. An
            // index past the end gives null, and that null model is still passed to
            // putVideoBaseInfo.
            val slideVideoModel = (getData("parent_block_manager") as? BlockManager)?.getData(
                ShortVideoAdapter::class.java
            )?.items?.getOrNull(index) as? VideoModel
            getTrackView()?.let { trackView ->
                val barTab = (getFragment() as? EvaFragment)?.pageType?.getBarTab()
                TrackUtils.track(
                    trackView as ITrackable, clickEventName(getFragment() as? EvaFragment),
                    JSONObject().putVideoBaseInfo(slideVideoModel).apply {
                        putIfAbsent("position", "dynamic_feed_content")
                        putIfAbsent("bar_tab", barTab)
                        putIfAbsent("slide_type",event.extra["slide_type"])
                    }
                )
            }

        } else {
            Log.e("trackSlide", "pageSlide error ---- -1---- this:{$this}")
        }
    }

    /**
     * Toggles the like state. A liked item is unliked. A missing model, or one that is not liked,
     * goes to likeVideo.
     */
    override fun likeClick() {
        val videoModel: VideoModel? = getData(VideoModel::class.java)
        if (videoModel != null && videoModel.isLiked()) {
            dislikeVideo()
        } else {
            likeVideo()
        }
    }

    /**
     * The same toggle rule for collecting: only a stored model that is already collected is
     * uncollected.
     */
    override fun collectClick() {
        val videoModel: VideoModel? = getData(VideoModel::class.java)
        if (videoModel != null && videoModel.isCollected()) {
            unCollectVideo()
        } else {
            collectVideo()
        }
    }

    /**
     * Follows the author. The follow bean is broadcast before the network request, and
     * followResult broadcasts the other code if the request fails. A missing author code is sent
     * as an empty string in the bean but as null to follow().
     */
    override fun followClick() {

        FollowObserver.getInstance().subject.onNext(
            FollowObserverBean(
                2,
                getData(VideoModel::class.java)?.videoAuthor?.authorCode
                    ?: "", null, null
            )
        )
        getPlayerViewModel()?.follow(
            getData(VideoModel::class.java)?.videoAuthor?.authorCode,
            getMBlockManager()
        )
        trackClickEvent("未关注作者加号", "author_portrait")
    }

    /**
     * The click is tracked before the check, so it is reported even when no profile page opens.
     * The !! depends on the null check just above, which reads the same videoAuthor.
     */
    override fun headClick() {
        trackClickEvent("作者头像", "author_portrait")
        getData(VideoModel::class.java)?.apply {
            if (videoAuthor?.authorCode != null) {
                IMine.insOrNull()
                    ?.goToOthersHomePage(videoAuthor?.authorCode!!, vid)
            }
        }
    }

    override fun menuClick() {
        // The menu button reuses the episode-selection flow, including its tracking.
        episodesSetClick()
    }

    /**
     * Opens the short-play detail page. Only ExternalVideoModel items do so, and a mock short play
     * returns before any tracking.
     */
    override fun nameClick() {
        getData(VideoModel::class.java)?.run {
            if (this is ExternalVideoModel) {
                if (this@VideoInfoClickBlock.isVideoMockShortPlay()) {
                    return
                }

                trackClickEvent(this.collectionInfo?.playName, "短剧名称")

                // Fallbacks when collection data is missing: empty strings for text, 1 for juJiId
                // and for the last-seen episode, and 0 for the total. The local names juJiId,
                // juJiName and desc hide the model's own properties of the same name.
                val playId = collectionInfo?.playId ?: ""
                val playName = collectionInfo?.playName ?: ""
                val juJiId = juJiId ?: 1
                val juJiName = juJiName ?: ""
                val mLastSeeEpisode = collectionInfo?.order ?: 1
                val totalEpisode = collectionInfo?.currentCount ?: 0
                val desc = desc ?: ""
                val coverImage = collectionInfo?.cover ?: ""

                ShortPlayDetailActivity.gotoShortPlayDetailPage(
                    playId,
                    playName,
                    juJiId,
                    juJiName,
                    mLastSeeEpisode,
                    totalEpisode,
                    desc,
                    coverImage
                )
            }
        }
    }

    /**
     * Runs only on failure. It undoes the optimistic update made in likeVideo, which used code 1,
     * by passing code 2. cancelLikeResult does the reverse.
     */
    override fun likeResult(isSuccess: Boolean) {
        if (!isSuccess) {
            getData(VideoModel::class.java)?.apply {
                // 回退
                mine().handleVideoLike(2, this)
            }
        }
    }

    /**
     * The same rollback for collecting: collectVideo used code 1, and the failure path passes 2.
     */
    override fun collectResult(isSuccess: Boolean) {
        if (!isSuccess) {
            getData(VideoModel::class.java)?.apply {
                // 回退
                mine().handleVideoCollect(2, this)
            }
        }
    }

    /**
     * On failure it broadcasts a follow bean with code 1, which replaces the code 2 that
     * followClick sent.
     */
    override fun followResult(isSuccess: Boolean) {
        if (!isSuccess) {
            FollowObserver.getInstance().subject.onNext(
                FollowObserverBean(
                    1,
                    getData(VideoModel::class.java)?.videoAuthor?.authorCode ?: "",
                    null,
                    null
                )
            )
        }
    }

    override fun cancelLikeResult(isSuccess: Boolean) {
        if (!isSuccess) {
            getData(VideoModel::class.java)?.apply {
                // 回退
                mine().handleVideoLike(1, this)
            }
        }
    }

    override fun cancelCollectResult(isSuccess: Boolean) {
        if (!isSuccess) {
            getData(VideoModel::class.java)?.apply {
                // 回退
                mine().handleVideoCollect(1, this)
            }
        }
    }

    /**
     * When the item's data is reported invalid, asks the player view model to fetch the play URL
     * again for the current vid.
     */
    override fun itemDataInvalid() {
        getPlayerViewModel()?.getVideoUrl(
            getData(VideoModel::class.java)?.vid,
            getMBlockManager()
        )
    }

    /**
     * Seeking is bracketed by seekbarDrag: seekStartClick sets it to true, and this end event
     * clears it before the drag is tracked.
     */
    override fun seekClick() {
        getFeedPlayerViewModel()?.seekbarDrag?.value = false
        trackSeekBar()
    }

    override fun seekStartClick() {
        getFeedPlayerViewModel()?.seekbarDrag?.value = true
    }

    override fun immerseClick() {
    }

    /**
     * The episodes-details page opens its own select dialog through a view-model event. Other
     * pages move to the full-series player with showChooseDialog set to true.
     */
    override fun episodesSetClick() {
        if (isEpisodesDetails()) {
            getEpisodesDetailsFeedViewModel()?.emitEpisodesEvent(OpenSelectOrderDialogEvent)
            trackClickEvent("选集", "选集")
        } else {
            val context = RePlugin.getHostContext()
            // Navigation requires a network connection; without one, a toast is shown. The
            // tracking below still runs in both cases.
            if(NetworkUtil.isNetworkConnected(context)){
                var videoModel: VideoModel? = getData(VideoModel::class.java)
                videoModel?.run {
                    goEpisodesPlay(this,"推荐页-点击",true)
                }
            }else{
                ToastUtil.centerShow("网络异常，请检查网络")
            }

            var videoModel: VideoModel? = getData(VideoModel::class.java)
            val collectionInfo = videoModel?.collectionInfo
            val episode = collectionInfo?.currentCount
            // Formats the episode label from currentCount. If there is no context, the format
            // string is empty, so the content is an empty string.
            val episodesName = String.format(getContext()?.getString(R.string.episodes_set_text) ?: "",episode)
            trackClickEvent(content = episodesName,position = "观看完整短剧",requestId = getCurRequestId())
        }
    }

    /**
     * Stores whether the video was playing at tap time as "is_manual_pause" in the parent block
     * manager, then tracks the tap.
     */
    override fun singleTap() {
        val isPlaying = getData(VideoView::class.java)?.player()?.isPlaying == true
        (getData("parent_block_manager") as? BlockManager)?.putData(
            "is_manual_pause",
            isPlaying
        )
        trackPlayState()
    }

    override fun longPress() {
        trackSpeed()
    }

    /**
     * Acts only on RecommendFeedFragment. There it tracks the slide and opens the full series
     * without the choose dialog.
     */
    override fun rightSlideEvent() {
        if(getFragment() !is RecommendFeedFragment){
            return
        }
        var videoModel: VideoModel? = getData(VideoModel::class.java)
        videoModel?.run {
            trackClickEvent("滑动", "左滑", slideType = "slideleft")
            goEpisodesPlay(this,"推荐页-右滑")
        }
    }

    /**
     * 跳转播放
     */
    private fun goEpisodesPlay(data: VideoModel,fromScene : String,showChooseDialog : Boolean = false){
        // Moves to the episodes player. The steps run inside HandlerUtil.runOnUiThread, wrapped in
        // runCatching.
        runCatching {
            HandlerUtil.runOnUiThread {
                // Unbinds the player from this item's VideoView before the episodes page is
                // opened.
                getData(VideoView::class.java)?.controller()?.unbindPlayer()

                val bundle = Bundle()
                val episodesSetLBlock: PlayEpisodesSetLBlock? =
                    getData(PlayEpisodesSetLBlock::class.java)
                // The current feed progress goes into the bundle only when a PlayEpisodesSetLBlock
                // is stored.
                episodesSetLBlock?.let {
                    bundle.putLong(
                        "feed_now_video_progress",
                        it.currentProgress
                    )
                }

                bundle.putString(
                    "from_scene",
                    fromScene
                )
                // Items where isOverride is true get the inserted-item source label, and all
                // others get the algorithm label.
                bundle.putString(
                    "key_bundle_data_form",
                    if ((data as? ExternalVideoModel)?.isOverride == true) "推荐页-强插" else "推荐页-算法"
                )
                bundle.putBoolean(
                    "show_choose_dialog",
                    showChooseDialog
                )

                // The pending item is registered with PlayProgressSync before routing. The
                // provider is looked up by its route path, and missing collection data falls back
                // to order 0 and an empty play id.
                PlayProgressSync.setPendingVideoItem(data)
                (Router.getInstance().getProvider("/plugin/MAIN/feed/PlayerProvider") as? IPlayerProvider)
                    ?.goEpisodesPlay(
                        data.collectionInfo?.order ?: 0,
                        collectionCode = data.collectionInfo?.playId ?: "",
                        bundleInfo = bundle,
                        data
                    )
            }
        }
    }


    override fun trackPlayTime(json: JSONObject?) {
    }

    /**
     * 点击收藏
     */
    private fun collectVideo() {
        // A mock short play skips the network request but is still tracked. It then runs
        // mockCollect on the IO dispatcher within this block's lifecycleScope.
        if (!isVideoMockShortPlay()) {
            getPlayerViewModel()?.collect(
                getData(VideoModel::class.java)?.videoAuthor?.authorCode,
                getData(VideoModel::class.java)?.collectionInfo?.playId,
                null,
                getMBlockManager()
            )
        }
        trackClickEvent("收藏", "收藏", requestId = getCurRequestId())
        getData(VideoModel::class.java)?.let { model ->
            if(isVideoMockShortPlay()){
                lifecycleScope.launch(Dispatchers.IO) {
                    mockCollect(model)
                }
            }
            //更新用户收藏列表数据
            mine().handleVideoCollect(1, model)
        }
    }

    /**
     * 取消收藏
     */
    private fun unCollectVideo() {
        // Unlike collectVideo, this sends no tracking and has no mock path. The local list is
        // updated right away with code 2.
        if (!isVideoMockShortPlay()) {
            getPlayerViewModel()?.unCollect(
                getData(VideoModel::class.java)?.videoAuthor?.authorCode,
                getData(VideoModel::class.java)?.collectionInfo?.playId,
                null,
                getMBlockManager()
            )
        }
        getData(VideoModel::class.java)?.let { model ->
            //更新用户收藏列表数据
            mine().handleVideoCollect(2, model)
        }
    }

    /**
     * 点击点赞
     */
    private fun likeVideo() {
        // The like target key is "playId_order". A string template writes null parts as "null", so
        // an item with playId "p1" and order 3 gives "p1_3", and an item with no collection info
        // gives "null_null".
        val data: VideoModel? = getData(VideoModel::class.java)
        // 视频点赞
        getPlayerViewModel()?.like(
            data?.videoAuthor?.authorCode,
            "${data?.collectionInfo?.playId}_${data?.collectionInfo?.order}",
            getMBlockManager()
        )
        trackClickEvent("已点赞", "点赞", requestId = getCurRequestId())
        data?.let {
            //更新用户点赞列表数据
            mine().handleVideoLike(1, it)
        }
    }

    /**
     * Builds the same "playId_order" key as likeVideo, then tracks the click and removes the item
     * from the local like list with code 2.
     */
    private fun dislikeVideo() {
        // 视频取消赞
        getPlayerViewModel()?.disLike(
            getData(VideoModel::class.java)?.videoAuthor?.authorCode,
            "${getData(VideoModel::class.java)?.collectionInfo?.playId}_${getData(VideoModel::class.java)?.collectionInfo?.order}",
            getMBlockManager()
        )
        trackClickEvent("未点赞", "点赞", requestId = getCurRequestId())
        getData(VideoModel::class.java)?.let {
            //更新用户点赞列表数据
            mine().handleVideoLike(2, it)
        }
    }


    private fun chargeBtnClick() {
        // postValue hands the charge click to observers of chargeClick on the main thread. Nothing
        // happens outside the episodes-details view model.
        getEpisodesDetailsFeedViewModel()?.chargeClick?.postValue(true)
    }


    /**
     * The request id depends on the page. The recommend feed uses the item's chainId, the
     * episodes-details feed looks up chainIds by the item's playId, and any other fragment gets
     * null.
     */
    private fun getCurRequestId(): String? {
        if(getFragment() is RecommendFeedFragment){
            return (getData(VideoModel::class.java) as? ExternalVideoModel)?.chainId
        }else if (getFragment() is EpisodesDetailsFeedFragment){
            val videoModel: VideoModel? = getData(VideoModel::class.java)
            val requestId = getEpisodesDetailsFeedViewModel()?.chainIds?.get(videoModel?.collectionInfo?.playId)
            return requestId
        }
        return null
    }
}
