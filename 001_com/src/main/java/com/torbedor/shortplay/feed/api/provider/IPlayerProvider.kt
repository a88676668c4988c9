/*
 * Defines the contract through which other modules drive the short-play player without depending
 * on its implementation. A caller gets an instance from the router with insOrNull keyed on PATH,
 * then opens episode or preview pages, registers showing windows that decide whether pages may
 * resume, pauses or resumes playback, and reads watch state such as first frame, shown count and
 * latest read time. The companion's string keys are the names callers put into the bundleInfo
 * Bundle handed to the navigation methods.
 */
package com.torbedor.shortplay.feed.api.provider

import android.content.Context
import android.os.Bundle

import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.router.api.IProvider
import com.torbedor.router.api.insOrNull
import com.torbedor.shortplay.feed.api.bean.ReadTimeBean
import com.torbedor.shortplay.feed.api.bean.VideoWindowType

interface IPlayerProvider: IProvider {
    
    companion object {
        /**
         * Bundle keys are matched by exact text, so changing any of these strings breaks bundles
         * built against the old value.
         */
        const val KEY_BUNDLE_DATA_FORM = "key_bundle_data_form"

        const val FEED_NOW_VIDEO_PROGRESS = "feed_now_video_progress"

        /**
         * Router path the provider is looked up under; it must equal the path the implementation
         * is registered with, or insOrNull finds nothing.
         */
        const val PATH = "/plugin/MAIN/feed/PlayerProvider"

        const val KEY_BUNDLE_KOC_WORD = "key_bundle_koc_word"

        /**
         * Passes this interface's class and PATH to the router's insOrNull; the nullable result
         * means every caller must handle a missing provider.
         */
        fun insOrNull(): IPlayerProvider? = insOrNull(
            IPlayerProvider::class,
            PATH
        )
    }

    /**
     * 短剧剧集跳转的来源
     */
    enum class EpisodesFrom {
        /**
         * 投放来源
         */
        Toufang,

        /**
         * 推送来源
         */
        Push,

        /**
         * KOC
         */
        KOC,

        /**
         * 其他
         */
        Other;

    }
    /**
     * 进内页
     * @param bundleInfo 使用key_bundle_data_form 代表来源 ，从EpisodesFrom获取
     *                   使用FEED_NOW_VIDEO_PROGRESS 代表进度 单位秒
     */
    fun goEpisodesPlay(videoSort: Int?, collectionCode: String, bundleInfo: Bundle? = null, videoModel: VideoModel? = null, from: EpisodesFrom = EpisodesFrom.Other, chainId : String? = null)

    /**
     * 进预览内页
     * @param bundleInfo 使用FEED_NOW_VIDEO_PROGRESS
     */
    fun goShortPlayerPreviewPlay(videoSort: Int = 0, collectionCode: String, clipsId: String, bundleInfo: Bundle? = null, videoModel: VideoModel? = null, from: EpisodesFrom = EpisodesFrom.Other)

    /**
     * 弹起次日解约提示弹窗
     * context 非主线程需要传递activity
     */
    fun showUnsubscribeUserPayDialog(context: Context, delayTime: Long = 0)

    /**
     * 添加正在展示的视频窗口类型 比如demo中引导选择频道的弹窗要显示少儿频道
     * 比如你们内部弹窗 说谁谁谁邀请你
     * 此处 窗口只控制 内外页是否能恢复 生命周期与窗口管理无关  所以弹窗窗口 和关闭窗口要成对出现 若不好控制 请使用 removeAllWindow全部移除
     *
     */
    fun addShowingWindow(type: VideoWindowType)

    /**
     * 移除正在展示的视频窗口类型 比如demo中选择频道的弹窗关闭了 就要移除
     */
    fun removeShowingWindow(type: VideoWindowType)

    /**
     * 移除所有窗口类型 比如demo中 内外页控制失败 导致内外页没有播放而进入后台的视频一直在播放 可以调用此接口重置状态
     */
    fun removeAllWindow()

    /**
     * 暂停Feed流和内外页播放器
     */
    fun pausePlay()

    /**
     * 恢复Feed流和内外页播放器
     */
    fun resumePlay()

    /**
     * 预请求数据
     */
    fun preRequestFeedData()


    fun onBackPressed(): Boolean

    fun visitorAction()

    fun onConfigRequestSuccess()

    /**
     * 是投放场景
     */
    fun EpisodesFrom.isToufang() : Boolean = this == EpisodesFrom.Toufang

    /**
     * 是推送场景
     */
    fun EpisodesFrom.isPush() : Boolean = this == EpisodesFrom.Push

    /**
     * 是否已经播放过第一帧
     * */
    var hasPlayFirstFrame : Boolean


    /**
     * 获取看到的视频数量
     */
    val  showVideoCount : Int

    fun gotoContentStoreChannel(channelKey: String)

    /**
     * 获取剧集最新观看信息
     */
    val readTime: ReadTimeBean

    /**
     * Suspends, so it must run inside a coroutine; a null result means no model was produced for
     * the given id.
     */
    suspend fun getVideoModelById(videoId: String): VideoModel?
}
