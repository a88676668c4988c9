/*
 * Implements the mine module's provider. Page info, the virtual balance and play records come from
 * MineRepository on a main-thread coroutine scope, and results are kept in MineStore for later
 * reads. Settings and collect or like marks live in the preferences file mine_settings. A local
 * history list caches the first page of records plus the items added during play. Login and H5
 * pages go through the web provider; when it is absent, those calls do nothing.
 */
package com.torbedor.eva.mine.provider

import android.os.Bundle
import com.torbedor.app.account.api.account
import com.torbedor.app.account.api.isLogin
import com.torbedor.app.track.IViewTrack
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.base.bean.VirtualMoney
import com.torbedor.eva.mine.constant.MineUrls
import com.torbedor.eva.mine.repository.MineRepository
import com.torbedor.eva.web.api.IWebProvider
import com.torbedor.mmkvstore.KVStorage
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.router.api.Router
import com.torbedor.shortplay.mine.api.bean.SettingsState
import com.torbedor.shortplay.mine.api.bean.VirtualAccountBean
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.shortplay.mine.api.provider.ProviderLoginCallback
import com.torbedor.utils.ContextUtils
import com.torbedor.utils.LOG
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The app's [IMine]: the account's balance and watch history from the server, the user's
 * settings and marks kept in the app's storage, and the pages of the mine module reached through
 * the router (H5 pages and sign-in through the web provider).
 */
@Module("mine")
@Route(path = IMine.PATH)
class MineProvider : IMine {

    /**
     * SupervisorJob stops one failed launch from cancelling the others. The scope is never
     * cancelled here.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val store = KVStorage()
    /**
     * This is loaded once at construction. Only personRecommend is written back later; the other
     * two flags stay as loaded.
     */
    private val _settings = MutableStateFlow(loadSettings())
    /**
     * Every access synchronizes on the list itself, and it is kept newest first.
     */
    private val history = ArrayList<VideoModel>()

    override val settingsState: StateFlow<SettingsState> get() = _settings

    override val userInfo: JSONObject
        get() = JSONObject().apply {
            put("usr", account().name)
            // The nick falls back to the account name until page info has been fetched.
            put("nick", MineStore.mineInfo?.nick ?: account().name)
            put("is_login", account().isLogin)
        }

    /**
     * These hold the amounts as strings, reset to "0" on logout and whenever the server's field is
     * null.
     */
    override var coinAmount: String = "0"
    override var cashAmount: String = "0"

    override val cachedVideoListData: ArrayList<VideoModel>?
        get() = synchronized(history) { if (history.isEmpty()) null else ArrayList(history) }

    override fun isAutoUnLockSwitchOn(): Boolean = _settings.value.autoUnlock

    override fun isChildrenSwitchOn(): Boolean = _settings.value.childrenMode

    override fun isPersonRecommend(): Boolean = _settings.value.personRecommend

    override fun updatePersonRecommend(enable: Boolean) {
        _settings.value = _settings.value.copy(personRecommend = enable)
        // The flow is updated first so observers see the change at once, and the flag is then
        // committed to storage.
        store.doCommit(store.obtainEditor(SP_SETTINGS).putBoolean(KEY_PERSON_RECOMMEND, enable))
    }

    /** Asks the server again for the page info (VIP texts) and the balance. */
    override fun updatePrivilegeInfo() {
        scope.launch {
            // A failed page-info fetch keeps the old MineStore.mineInfo, and the balance is
            // requested regardless.
            runCatching { MineRepository.getMineInfo() }.onSuccess { MineStore.mineInfo = it }
            requestVirtualAccount()
        }
    }

    override fun getVirtualMoneyInfo(complete: (VirtualMoney) -> Unit, error: () -> Unit) {
        scope.launch {
            // complete reads the amounts that requestVirtualAccount's onSuccess has just set,
            // because that runs before this one.
            requestVirtualAccount()
                .onSuccess { complete(VirtualMoney(coinAmount, cashAmount)) }
                .onFailure { error() }
        }
    }

    override fun getVirtualAccountOrNull(): VirtualAccountBean? = MineStore.virtualAccount

    /**
     * Repository exceptions become a failed Result and are logged. Only success updates the stored
     * account and amounts.
     */
    override suspend fun requestVirtualAccount(): Result<VirtualAccountBean> =
        runCatching { MineRepository.getVirtualAccount() }
            .onSuccess {
                MineStore.virtualAccount = it
                coinAmount = it.coin_amount ?: "0"
                cashAmount = it.cash_amount ?: "0"
            }
            .onFailure { LOG.E(TAG, "virtual account: ${it.message}") }

    override suspend fun isRecentViewed(videoCode: String, days: Int): Boolean? {
        // Null means the records could not be fetched, which is distinct from false. Only the
        // first RECORD_PAGE records within days are checked, so a view beyond that page counts as
        // not viewed.
        val list = runCatching { MineRepository.getRecordList(0, RECORD_PAGE, days) }.getOrNull() ?: return null
        return list.any { it.collectionInfo?.playId == videoCode }
    }

    override fun startWelfareWallet() {
        MineStore.markWelfarePageEntered()
        Router.getInstance().startFragment(ContextUtils.getContext(), PATH_WELFARE, null)
    }

    override suspend fun updateHistory(videoItem: VideoModel) = addVideoHistory(videoItem)

    override suspend fun addVideoHistory(videoItem: VideoModel) {
        val playId = videoItem.collectionInfo?.playId
        synchronized(history) {
            // This moves the item to the front: history A, B, C plus a new B gives B, A, C. Items
            // with no playId share the null key, so adding one drops every other entry that lacks
            // a playId.
            history.removeAll { it.collectionInfo?.playId == playId }
            history.add(0, videoItem)
        }
    }

    override suspend fun findLatestPlayedCollectionByType(collectionType: String): VideoModel? =
        if (collectionType == TYPE_SHORT_PLAY.toString()) getLatestPlayedCollection() else null

    /**
     * Unlike the guarded lookups, this lets repository exceptions reach the caller, and so do the
     * two methods that delegate to it.
     */
    override suspend fun getLatestPlayedCollection(): VideoModel? = MineRepository.getRecordList(0, 1).firstOrNull()

    override suspend fun findLastVideoByCollectionType(collectionType: List<Int>): VideoModel? =
        if (TYPE_SHORT_PLAY in collectionType) getLatestPlayedCollection() else null

    override fun jumpToLogin(bundle: Bundle, isNeedUserInfo: Boolean, loginCallback: ProviderLoginCallback) {
        // The two callback types differ, so each overload wraps the caller's callback in the web
        // provider's own type.
        IWebProvider.insOrNull()?.jumpToLogin(bundle, isNeedUserInfo, object : IWebProvider.ProviderLoginCallback {
            override fun onLoginResult(result: JSONObject?) = loginCallback.onLoginResult(result)
        })
    }

    override fun jumpToLogin(bundle: Bundle, isNeedUserInfo: Boolean, loginCallback: (JSONObject) -> Unit) {
        IWebProvider.insOrNull()?.jumpToLogin(bundle, isNeedUserInfo, object : IWebProvider.ProviderLoginCallback {
            // A null result reaches the lambda as an empty JSON object.
            override fun onLoginResult(result: JSONObject?) = loginCallback(result ?: JSONObject())
        })
    }

    override fun jumpToLogin(loginSources: Int) {
        // Opens login with only the source in the bundle and ignores the result.
        jumpToLogin(Bundle().apply { putInt(KEY_LOGIN_SOURCES, loginSources) }, false) { _: JSONObject -> }
    }

    override suspend fun getMessageUnReadNum(): Int? = runCatching { MineRepository.getUnreadNum() }.getOrNull()

    override fun getRedPointVisibleStatus(): StateFlow<Boolean> = MineStore.redPointVisible

    override suspend fun setReadPointVisible(isVisible: Boolean) {
        MineStore.redPointVisible.value = isVisible
    }

    /** The account's watch history from the server's play records, newest first. */
    override suspend fun getHistoryVideoList(offset: Int, limit: Int): List<VideoModel>? {
        val list = MineRepository.getRecordList(offset, limit)
        // Only the first page replaces the cache, so later pages never evict it. An exception from
        // the repository leaves the cache untouched.
        if (offset == 0) synchronized(history) {
            history.clear()
            history.addAll(list)
        }
        return list
    }

    override suspend fun getHistoryVideosByType(collectionType: String, offset: Int, limit: Int): List<VideoModel>? =
        if (collectionType == TYPE_SHORT_PLAY.toString()) getHistoryVideoList(offset, limit) else emptyList()

    override fun findLatestPlayedVideoOfCollection(collectionCode: String): ExternalVideoModel? =
        synchronized(history) { history.firstOrNull { it.collectionInfo?.playId == collectionCode } as? ExternalVideoModel }

    override suspend fun getLatestPlayedVideosOfCollection(collectionCode: String): ExternalVideoModel? =
        runCatching { MineRepository.getRecordList(0, RECORD_PAGE) }.getOrNull()
            ?.firstOrNull { it.collectionInfo?.playId == collectionCode }

    override fun findWatchDurationFilterVideoHistory(duration: Long): ExternalVideoModel? =
        synchronized(history) {
            history.filterIsInstance<ExternalVideoModel>().firstOrNull { it.watchProgress >= duration }
        }

    override fun findVideoOrderFilterVideoHistory(progress: Int): ExternalVideoModel? =
        synchronized(history) {
            // A missing order counts as 0, so such an item matches only when progress is 0 or
            // less.
            history.filterIsInstance<ExternalVideoModel>().firstOrNull { (it.collectionInfo?.order ?: 0) >= progress }
        }

    override fun logout() {
        // Clears the cached history, page info, account and amounts. Stored settings, marks and
        // the red dot remain.
        synchronized(history) { history.clear() }
        MineStore.mineInfo = null
        MineStore.virtualAccount = null
        coinAmount = "0"
        cashAmount = "0"
    }

    /**
     * Returns 1 whenever the account reports logged in, and 0 otherwise.
     */
    override fun getLoginType(): Int = if (account().isLogin) LOGIN_TYPE_VISITOR else LOGIN_TYPE_NONE

    override fun startFeedbackActivity() {
        IWebProvider.insOrNull()?.startToH5(MineUrls.h5(MineUrls.PATH_FEEDBACK), null, true)
    }

    override fun requestSoftUpdate() {
        LOG.D(TAG, "requestSoftUpdate: no update channel in this build")
    }

    override suspend fun updateVideoOfflineStatusByCollectionId(collectionId: String, offlineStatus: Boolean) {
        OfflineMarks.set(collectionId, offlineStatus)
    }

    override fun cleanCache() {
        // This clears only the in-memory history; MineStore and the stored marks stay.
        synchronized(history) { history.clear() }
    }

    /** The mine module opens no page of its own over others, so back is never taken here. */
    override fun onBackPressed(): Boolean = false

    /**
     * handleType 1 adds the play to the collected set and any other value removes it. All three
     * collect handlers share this one set.
     */
    override fun handleCollectionCollect(handleType: Int, videoItem: VideoModel) =
        mark(SET_COLLECT, videoItem, handleType == 1)

    override fun handleShortPlayCollect(handleType: Int, videoItem: VideoModel) =
        mark(SET_COLLECT, videoItem, handleType == 1)

    override fun handleVideoCollect(handleType: Int, videoItem: VideoModel) =
        mark(SET_COLLECT, videoItem, handleType == 1)

    /**
     * Likes follow the same rule in a separate set.
     */
    override fun handleVideoLike(handleType: Int, videoItem: VideoModel) =
        mark(SET_LIKE, videoItem, handleType == 1)

    override fun clickMineTab(mViewTrack: IViewTrack) {
        mViewTrack.doTrackEvent("click_mine_tab", JSONObject().put("bar_tab", "我的"))
    }

    /** The teenager page is not in this program: nothing opens. */
    override fun enterTeenagerActivity() {
        LOG.D(TAG, "enterTeenagerActivity: no teenager page in this program")
    }

    /** The author's home page is not in this program: nothing opens. */
    override fun goToOthersHomePage(authorCode: String, fromVideoId: String) {
        LOG.D(TAG, "goToOthersHomePage($authorCode, $fromVideoId): no author page in this program")
    }

    override fun isLogin(): Boolean = account().isLogin

    private fun mark(set: String, videoItem: VideoModel, on: Boolean) {
        // Items without a playId leave the marks unchanged.
        val playId = videoItem.collectionInfo?.playId ?: return
        val sp = store.obtainSP(SP_SETTINGS)
        // The stored set is copied because SharedPreferences' returned set must not be modified,
        // and the change is saved only by committing the copy.
        val ids = HashSet(sp.getStringSet(set, emptySet()) ?: emptySet())
        if (on) ids.add(playId) else ids.remove(playId)
        store.doCommit(sp.edit().putStringSet(set, ids))
    }

    private fun loadSettings(): SettingsState {
        val sp = store.obtainSP(SP_SETTINGS)
        // When nothing is stored, personalised recommendation defaults to on and auto-unlock and
        // children mode to off.
        return SettingsState(
            personRecommend = sp.getBoolean(KEY_PERSON_RECOMMEND, true),
            autoUnlock = sp.getBoolean(KEY_AUTO_UNLOCK, false),
            childrenMode = sp.getBoolean(KEY_CHILDREN_MODE, false),
        )
    }

    companion object {
        private const val TAG = "MineProvider"
        const val PATH_WELFARE = "/main/web/welfare/"
        const val KEY_LOGIN_SOURCES = "login_sources"
        const val TYPE_SHORT_PLAY = 1
        const val LOGIN_TYPE_NONE = 0
        const val LOGIN_TYPE_VISITOR = 1
        /**
         * The page size of the record lookups that scan recent plays.
         */
        private const val RECORD_PAGE = 50
        private const val SP_SETTINGS = "mine_settings"
        private const val KEY_PERSON_RECOMMEND = "person_recommend"
        private const val KEY_AUTO_UNLOCK = "auto_unlock"
        private const val KEY_CHILDREN_MODE = "children_mode"
        private const val SET_COLLECT = "collected_plays"
        private const val SET_LIKE = "liked_plays"
    }
}
