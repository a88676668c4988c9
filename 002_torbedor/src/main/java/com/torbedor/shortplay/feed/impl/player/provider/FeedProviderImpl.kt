/*
 * Serves as the single IPlayerProvider entry point for other modules, turning their calls into
 * work inside the feed player. Playback commands are posted to the current FeedPlayerViewModel,
 * and window bookkeeping is forwarded to VideoPlayWindows. Navigation builds intents from the
 * RePlugin plugin context. Fragments register bridge callbacks so config-success events fan out to
 * all of them, while one nullable fragment callback decides back-press interception. Channel jumps
 * are published through a shared flow with no replay, so collectors must subscribe before a jump
 * is emitted.
 */
package com.torbedor.shortplay.feed.impl.player.provider

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.qihoo360.replugin.RePlugin
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.main.api.provider.IComplianceProvider
import com.torbedor.shortplay.feed.api.bean.ReadTimeBean
import com.torbedor.shortplay.feed.api.bean.UnsubscribeUserPayBean
import com.torbedor.shortplay.feed.api.bean.VideoWindowType
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider.EpisodesFrom
import com.torbedor.shortplay.feed.impl.player.player.controller.VideoPlayWindows
import com.torbedor.shortplay.feed.impl.player.ui.APPImpl
import com.torbedor.shortplay.feed.impl.player.ui.activity.EpisodesSetPlayActivity
import com.torbedor.shortplay.feed.impl.player.ui.activity.ShortPlayPreviewActivity
import com.torbedor.shortplay.feed.impl.player.ui.activity.UnsubscribeUserDialogActivity
import com.torbedor.shortplay.feed.impl.player.utils.ReportUtils
import com.torbedor.shortplay.feed.impl.player.utils.PlayReadTimeRecord
import com.torbedor.shortplay.feed.impl.viewmodel.FeedPlayerViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.RecommendFeedViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.repository.CheckOutRepository
import com.torbedor.shortplay.feed.impl.viewmodel.repository.FeedRepository
import com.torbedor.shortplay.push.api.reportTechTraceJumpPlayer
import com.torbedor.shortplay.push.api.reportTechTracePushError
import com.torbedor.shortplay.push.api.provider.IPushCfgProvider
import com.torbedor.utils.LOG

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * @Intro providerImpl
 */
object FeedProviderImpl : IPlayerProvider {

    /**
     * With default arguments there is no replay and no buffer, so emit suspends until every
     * current collector has taken the key, and a key emitted with no collectors is dropped.
     */
    val channelJumpFlow = MutableSharedFlow<String>()

    override var hasPlayFirstFrame = false

    /**
     * Copy-on-write lets the dispatch loop iterate a snapshot, so a callback that removes itself
     * while being notified causes no ConcurrentModificationException. Duplicates are allowed:
     * adding the same callback twice notifies it twice, and remove drops one occurrence.
     */
    private val fragmentBridgeCallBackList :CopyOnWriteArrayList<FragmentBridgeCallBack> = CopyOnWriteArrayList<FragmentBridgeCallBack>()

    /**
     * Returns the live list rather than a copy, so a caller's changes alter who is notified.
     */
    fun getFragmentBridgeCallBackList(): CopyOnWriteArrayList<FragmentBridgeCallBack> {
        return fragmentBridgeCallBackList
    }

    fun addFragmentBridgeCallBack(fragmentBridgeCallBack: FragmentBridgeCallBack) {
        fragmentBridgeCallBackList.add(fragmentBridgeCallBack)
    }

    fun removeFragmentBridgeCallBack(fragmentBridgeCallBack: FragmentBridgeCallBack) {
        fragmentBridgeCallBackList.remove(fragmentBridgeCallBack)
    }

    /**
     * Callbacks run in insertion order on the caller's thread.
     */
    override fun onConfigRequestSuccess() {
        for (fragmentBridgeCallBack in fragmentBridgeCallBackList) {
            fragmentBridgeCallBack.onConfigRequestSuccess()
        }
    }

    /**
     * Holds one callback at a time: setting a new one replaces the old, and null clears it, after
     * which back presses are not intercepted.
     */
    private var fragmentCallback: FragmentCallback? = null

    fun getFragmentCallback(): FragmentCallback? = fragmentCallback

    fun setFragmentCallback(callback: FragmentCallback?) {
        fragmentCallback = callback
    }
    /**
     * 获取阅读时长
     */
    override val readTime: ReadTimeBean get() = PlayReadTimeRecord.getReadTime()

    /**
     * If no view model exists yet, the command is silently dropped. postValue delivers on the main
     * thread, and rapid repeated posts can coalesce into one delivery.
     */
    override fun pausePlay() {
        FeedPlayerViewModel.getViewModel()?.pausePlay?.postValue(true)
    }

    override fun visitorAction() {
        FeedPlayerViewModel.getViewModel()?.visitorModeAction?.postValue(true)
    }

    override fun resumePlay() {
        FeedPlayerViewModel.getViewModel()?.resumePlay?.postValue(true)
    }

    override fun preRequestFeedData(){
        RecommendFeedViewModel.preRequest()
    }

    override fun addShowingWindow(type: VideoWindowType){
        VideoPlayWindows.addShowingWindow(type)
    }

    override fun removeShowingWindow(type: VideoWindowType){
        VideoPlayWindows.removeShowingWindow(type)
    }

    override fun removeAllWindow(){
        VideoPlayWindows.removeAll()
    }

    override val showVideoCount get() = APPImpl.showVideoCount

    /**
     * 非本地合规流程时，拉取未订阅用户付费弹窗数据，延迟后在主线程展示
     */
    override fun showUnsubscribeUserPayDialog(context: Context, delayTime: Long) {
        // Any exception is swallowed. The dialog is considered only when a compliance provider
        // exists and reports false, so a null answer skips it. It is also skipped when the context
        // is not a LifecycleOwner.
        runCatching {
            val localCall = IComplianceProvider.getOrNull()?.isLocalComplianceProcedureOrNull()
            if (localCall == false) {
                if (context is LifecycleOwner) {
                    // The owner's scope cancels the fetch and the wait if the owner is destroyed.
                    // The delay starts only after data arrives, so a 300 ms fetch with delayTime
                    // 2000 shows the dialog after about 2.3 s.
                    context.lifecycleScope.launch(Dispatchers.IO) {
                        CheckOutRepository.getUnsubscribeUserDialogData()?.let {
                            delay(delayTime)
                            launch(Dispatchers.Main) {
                                showUnsubscribePayDialog(it)
                            }
                        }
                    }
                }
            }
        }
    }

    override suspend fun  getVideoModelById(videoId :String): VideoModel? {
        // A fresh repository bound to the episode-list path is created on every call.
        val repository = FeedRepository("/video/client/short_play/episode_list")
        return repository.getEpisodesVideoItem(videoId, 1);
    }

    /**
     * 跳转部分个点播
     * @param videoSort 当前视频排序
     * @param collectionCode 合集的唯一标识
     * @param bundleInfo 存放视频信息
     * @param videoModel 当前视频
     * @param chainId 调用接口时传递的上级参数
     */
    override fun goEpisodesPlay(
        videoSort: Int?,
        collectionCode: String,
        bundleInfo: Bundle?,
        videoModel: VideoModel?,
        from: EpisodesFrom,
        chainId: String?
    ) {
        // Without a plugin context no navigation happens. Push sources also log the failure and
        // report a push-error trace, and every source sends a monitor report before returning.
        val context = RePlugin.getPluginContext()
        if (context == null) {
            if(isPush(from)){
                LOG.E("Push_pushJump","[push][receive]进入播放器失败，因为 RePlugin.getPluginContext() == null")
                IPushCfgProvider.insOrNull()?.pushData?.let {
                    reportTechTracePushError(it,"跳转失败，获取插件Context为null")
                }
            }
            ReportUtils.monitorToServer("gotoPlayPage RePlugin.getPluginContext() is  null", "startactivity error", null);
            return
        }
        val intent = createEpisodesIntent(context, videoSort, collectionCode, bundleInfo, from, videoModel, chainId)
        context.startActivity(intent)
        // The jump trace is reported after startActivity returns, and only for push sources that
        // have push data.
        if(isPush(from)){
            IPushCfgProvider.insOrNull()?.pushData?.let {
                reportTechTraceJumpPlayer(it,collectionCode)
            }
        }
    }

    /**
     * 短剧独立的预览页面跳转
     */
    override fun goShortPlayerPreviewPlay(videoSort: Int, collectionCode: String, clipsId: String, bundleInfo: Bundle?, videoModel: VideoModel?,from:EpisodesFrom) {
        // Unlike goEpisodesPlay, a missing plugin context here returns without any report.
        if (RePlugin.getPluginContext() == null) {
            return
        }

        val context = RePlugin.getPluginContext()
        val intent = Intent(RePlugin.getPluginContext(), ShortPlayPreviewActivity::class.java)
        // NEW_TASK lets the start succeed from a non-Activity context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // When the bundle requests it, CLEAR_TOP combined with SINGLE_TOP reuses an existing
        // instance by clearing the activities above it, delivering the intent to it instead of
        // creating another.
        if (bundleInfo != null && bundleInfo.getBoolean("CLEAR_TOP", false)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        intent.putExtra("VIDEO_SORT", videoSort)
        intent.putExtra("episodesId", collectionCode)
        intent.putExtra("clipsId", clipsId)
        intent.putExtra("videoInfo", bundleInfo)
        intent.putExtra("from", from)
        context.startActivity(intent)
    }

    /**
     * 组装跳转EpisodesSetPlayActivity的intent
     */
    private fun createEpisodesIntent(context: Context, videoSort: Int?, collectionCode: String?, bundleInfo: Bundle?, from: EpisodesFrom?,videoModel: VideoModel?,chainId: String?): Intent {
        val intent = Intent(context, EpisodesSetPlayActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (bundleInfo != null && bundleInfo.getBoolean("CLEAR_TOP", false)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        // The chain id falls back to the model's own only for external models. An external model
        // with chainId "" sends the model's id, chainId "abc" sends "abc", and a non-external
        // model with null sends null.
        val externalChainId = if(videoModel is ExternalVideoModel && chainId.isNullOrEmpty()) videoModel.getChainId() else chainId
        intent.putExtra("VIDEO_SORT", videoSort)
        intent.putExtra("request_id", externalChainId)
        intent.putExtra("episodesId", collectionCode)
        intent.putExtra("videoInfo", bundleInfo)
        intent.putExtra("from", from)
        return intent
    }

    /** Whether [from] is a push jump. */
    @JvmName("isPushFrom")
    fun isPush(from: EpisodesFrom?): Boolean = from == EpisodesFrom.Push

    /**
     * Takes the plugin context at show time, after the delay, rather than the context passed to
     * showUnsubscribeUserPayDialog.
     */
    private fun showUnsubscribePayDialog(bean: UnsubscribeUserPayBean) {
        UnsubscribeUserDialogActivity.startShowDialog(RePlugin.getPluginContext(), bean)
    }

    override fun gotoContentStoreChannel(channelKey: String) {
        // GlobalScope keeps the emit alive beyond the caller. Because the flow has no buffer, this
        // coroutine stays suspended until every collector has received the key.
        GlobalScope.launch {
            channelJumpFlow.emit(channelKey)
        }
    }

    // 返回拦截
    override fun onBackPressed(): Boolean = fragmentCallback?.onBackPressed() ?. takeIf { it } ?: false
}
