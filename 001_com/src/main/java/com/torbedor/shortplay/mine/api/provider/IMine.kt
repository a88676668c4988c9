/*
 * Declares the account and profile provider contract that other modules fetch from the router by
 * PATH, covering login and WeChat callbacks, settings switches, watch history and collection
 * lookups, virtual money and favourites. Many history and lookup calls are suspend functions with
 * nullable results, so callers run them in a coroutine and treat null as absent. Settings and
 * red-point visibility are exposed as StateFlow, so observers get the current value first and then
 * each change. wechatLoginByCode and weixinResultCallBack have default bodies, so an
 * implementation may leave them out.
 */
package com.torbedor.shortplay.mine.api.provider

import android.os.Bundle

import com.torbedor.app.track.IViewTrack
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.base.bean.VirtualMoney
import com.torbedor.router.api.IProvider
import com.torbedor.router.api.insOrNull
import com.torbedor.shortplay.mine.api.bean.SettingsState
import com.torbedor.shortplay.mine.api.bean.VirtualAccountBean

import java.util.ArrayList

import kotlinx.coroutines.flow.StateFlow

import org.json.JSONObject

interface IMine : IProvider {

    fun isAutoUnLockSwitchOn(): Boolean

    /**
     * A StateFlow always holds a value, so a new collector receives the current settings at once
     * instead of waiting for an update.
     */
    val settingsState: StateFlow<SettingsState>

    val userInfo: JSONObject

    fun updatePrivilegeInfo()

    /**
     * 获取虚拟钱信息
     */
    fun getVirtualMoneyInfo(
        complete: (VirtualMoney) -> Unit = {},
        error: () -> Unit = {}
    )

    /**
     * 更新设置
     */
    fun updatePersonRecommend(enable: Boolean)

    fun isChildrenSwitchOn(): Boolean

    fun isPersonRecommend(): Boolean

    /**
     * The nullable Boolean gives a third outcome beside true and false, which callers must handle
     * on its own rather than reading it as false.
     */
    suspend fun isRecentViewed(videoCode: String, days: Int): Boolean?

    fun startWelfareWallet()

    suspend fun updateHistory(videoItem: VideoModel)

    suspend fun addVideoHistory(videoItem: VideoModel)

    /**
     * 查找最新播放剧的ID
     * collectionType 查找的媒资类型
     */
    suspend fun findLatestPlayedCollectionByType(collectionType: String): VideoModel?

    /**
     * 查询最新播放短剧合集
     *
     */
    suspend fun getLatestPlayedCollection(): VideoModel?

    /**
     * 根据媒资类型和顺序查找最后的visible_status 为visible的媒资
     */
    suspend fun findLastVideoByCollectionType(collectionType: List<Int>): VideoModel?

    /**
     * 信息流直接调到用户信息弹窗
     */
    fun jumpToLogin(bundle: Bundle, isNeedUserInfo: Boolean = false, loginCallback: ProviderLoginCallback)

    /**
     * Overload taking a plain function type instead of ProviderLoginCallback; the callback
     * receives a JSONObject.
     */
    fun jumpToLogin(bundle: Bundle, isNeedUserInfo: Boolean = false, loginCallback: (JSONObject) -> Unit)

    /**
     * With no argument, loginSources is passed as 0.
     */
    fun jumpToLogin(loginSources: Int = 0)

    suspend fun getMessageUnReadNum(): Int?

    fun getRedPointVisibleStatus(): StateFlow<Boolean>

    suspend fun setReadPointVisible(isVisible: Boolean)

    /**
     * 获取历史合集信息(倒序)
     */
    suspend fun getHistoryVideoList(offset: Int, limit: Int): List<VideoModel>?

    fun logout()

    fun getLoginType(): Int

    /**
     * 获取视频关联的合集信息
     * @param collectionCode 合集码
     */
    fun findLatestPlayedVideoOfCollection(collectionCode: String): ExternalVideoModel?

    /**
     * 根据媒资类型获取媒资播放数据
     * collectionType：媒资类型 1-短剧，2-动漫，3-小说
     * */
    suspend fun getHistoryVideosByType(
        collectionType: String,
        offset: Int,
        limit: Int
    ): List<VideoModel>?

    /**
     * 获取合集最新播放视频信息
     * @param collectionCode 合集码
     */
    suspend fun getLatestPlayedVideosOfCollection(collectionCode: String): ExternalVideoModel?

    /**
     * 第三方SDK看了多久的视频
     * @param duration 观看时长，单位秒
     */
    fun findWatchDurationFilterVideoHistory(duration: Long): ExternalVideoModel?

    /**
     * 第三方SDK看了多少集短剧，注意，一个自然日内看同一部电影，只会记录一次观看记录
     * @param progress 第几集
     */
    fun findVideoOrderFilterVideoHistory(progress: Int): ExternalVideoModel?

    fun startFeedbackActivity()

    fun requestSoftUpdate()

    /**
     * Returns at once and may give null, unlike requestVirtualAccount, which suspends and reports
     * failure through Result instead of null.
     */
    fun getVirtualAccountOrNull(): VirtualAccountBean?

    suspend fun requestVirtualAccount(): Result<VirtualAccountBean>

    /**
     * Amounts are held as String, so any arithmetic or comparison needs parsing first; the same
     * applies to cashAmount.
     */
    var coinAmount : String

    var cashAmount : String

    /**
     * 更新合集下的视频缓存状态
     */
    suspend fun updateVideoOfflineStatusByCollectionId(collectionId: String, offlineStatus: Boolean)

   /**
    * Typed as java.util.ArrayList, imported explicitly, rather than a read-only List; null means
    * no cached data is available.
    */
   val cachedVideoListData: ArrayList<VideoModel>?

    fun cleanCache()

    fun onBackPressed(): Boolean

    /**
     * 处理收藏
     * @param handleType 1:收藏 其余:删除
     */
    fun handleCollectionCollect(handleType: Int, videoItem: VideoModel)

    /**
     * 处理收藏
     * @param handleType 1:收藏 其余:删除
     */
    fun handleShortPlayCollect(handleType: Int, videoItem: VideoModel)

    /**
     * 处理收藏
     * @param handleType 1:收藏 其余:删除
     */
    fun handleVideoCollect(handleType: Int, videoItem: VideoModel)

    /**
     * 处理视频点赞
     * @param handleType 1:收藏 其余:删除
     */
    fun handleVideoLike(handleType: Int, videoItem: VideoModel)

    fun clickMineTab(mViewTrack: IViewTrack)

    /**
     * 进入青少年模式
     */
    fun enterTeenagerActivity()

    fun goToOthersHomePage(authorCode: String, fromVideoId: String)

    fun isLogin(): Boolean

    /**
     * The default body does nothing, so an implementation that does not override it drops the code
     * without any error.
     */
    fun wechatLoginByCode(code: String){}

    /**
     * 微信结果回调
     * @param bundle activity传递的数据
     * @return 是否处理成功
     */
    fun weixinResultCallBack(type: Int, errCode: Int, bundle: Bundle): Boolean  = false

    companion object {
        /**
         * Must equal the path the implementation is registered with in the router, or insOrNull
         * below finds nothing.
         */
        const val PATH = "/plugin/MAIN/mine/MineProvider"

        /**
         * Passes IMine's class and PATH to the router's insOrNull; callers must handle null when
         * no provider is found.
         */
        fun insOrNull(): IMine? =
            insOrNull(IMine::class, PATH)
    }
}
