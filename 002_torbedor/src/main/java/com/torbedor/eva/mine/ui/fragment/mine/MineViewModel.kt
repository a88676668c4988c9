/*
 * Builds the mine page's MineUi from the account, the page info and balance held in MineStore and
 * the last welfare-page entry time, and publishes it through mineDataLiveData.
 * updateMineDataFromRemote refreshes the page info from the server before rebuilding, while
 * updateMineDataFromLocal only rebuilds. The welfare bubble flag is carried from the previous
 * MineUi into each new one, set from the operation material and cleared by the bubble timer.
 * History, offline marks and unread messages go through the mine provider and reach the caller by
 * callback or side effect, not through MineUi.
 */
package com.torbedor.eva.mine.ui.fragment.mine

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbedor.app.account.api.account
import com.torbedor.app.account.api.isLogin
import com.torbedor.app.net.api.HttpException
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.eva.mine.constant.MineUrls
import com.torbedor.eva.mine.interfaces.PlayerNetListener
import com.torbedor.eva.mine.provider.MineStore
import com.torbedor.eva.mine.provider.OfflineMarks
import com.torbedor.eva.mine.repository.MineBenefitBean
import com.torbedor.eva.mine.repository.MineRepository
import com.torbedor.eva.web.api.IWebProvider
import com.torbedor.shortplay.mine.api.bean.VipStatus
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.shortplay.operation.api.IOperationProvider
import com.torbedor.shortplay.operation.api.OperationConst
import com.torbedor.shortplay.operation.api.data.Material
import com.torbedor.utils.LOG
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** What the mine page shows. */
data class MineUi(
    val isLogin: Boolean = false,
    val nick: String? = null,
    val usr: String? = null,
    val showVipBlock: Boolean = true,
    val isExperimentalGroup: Boolean = false,
    val isVip: Boolean = false,
    val vipExpire: Long = 0L,
    val cashierType: String? = null,
    val cashierHasVipOption: Boolean = false,
    val btnText: String? = null,
    val vipStatusType: VipStatus? = null,
    val vipTitle: String? = null,
    val vipDesc: String? = null,
    val benefits: List<MineBenefitBean>? = null,
    val showAssetsBlock: Boolean = true,
    val coinNum: Int = 0,
    val voucherNum: Int = 0,
    val showWelfareCenterBubble: Boolean = false,
    val showWelfareCenterRedDot: Boolean = false,
    val refundSwitch: Boolean = false,
    val refundUrl: String? = null,
)

/**
 * The mine page's data: the account (name, login, VIP state), the page info and the balance the
 * server reports, the watch history, and the welfare bubble from the operation position.
 */
class MineViewModel : ViewModel() {

    private val _mineData = MutableLiveData<MineUi>()
    val mineDataLiveData: LiveData<MineUi> = _mineData

    /**
     * Starts as an empty Material so collectors always have a value; it is replaced only when the
     * operation position returns a material.
     */
    private val _bubbleConfig = MutableStateFlow(Material())

    /** The welfare bubble's material; an empty one while there is none. */
    val welfareCenterBubbleConfigDisplay: StateFlow<Material> = _bubbleConfig

    /**
     * The store's own flow, so a welfare-page entry recorded anywhere in the app reaches the
     * page's collector.
     */
    val lastEnterWelfarePageTime: Flow<Long>? = MineStore.lastEnterWelfarePageTime

    /**
     * At most one bubble countdown runs at a time.
     */
    private var bubbleTimer: Job? = null

    fun getHistoryListLimit(callback: PlayerNetListener<ArrayList<VideoModel?>>) {
        viewModelScope.launch {
            val mine = IMine.insOrNull()
            // Without the mine provider the callback fails with no code.
            if (mine == null) {
                callback.onFail(null, "no mine provider")
                return@launch
            }
            // Every failure is caught here; only an HttpException supplies a code, any other error
            // is reported with a null code.
            runCatching { mine.getHistoryVideoList(0, HISTORY_LIMIT) }
                .onSuccess { callback.onSuccess(it?.let { list -> ArrayList<VideoModel?>(list) }) }
                .onFailure {
                    LOG.E(TAG, "history: ${it.message}")
                    callback.onFail((it as? HttpException)?.code, it.message)
                }
        }
    }

    /** Reads the offline marks again; [done] runs when one of [list] is marked offline. */
    fun refreshVideoOfflineState(list: List<VideoModel?>, done: () -> Unit) {
        viewModelScope.launch {
            // The storage read runs off the main thread; reload also refreshes the OfflineMarks
            // cache, so history cards bound afterwards show the new marks.
            val marks = withContext(Dispatchers.IO) { OfflineMarks.reload() }
            // done runs at most once per call, and only if some play id in the list is among the
            // marks.
            if (list.any { it?.collectionInfo?.playId in marks }) done()
        }
    }

    /** Shows what the app already has: the account and the last page info and balance. */
    fun updateMineDataFromLocal() {
        _mineData.value = buildUi()
    }

    /** Asks the server for the page info and the balance, then shows them. */
    fun updateMineDataFromRemote() {
        viewModelScope.launch {
            // A failed request keeps the previous MineStore.mineInfo, so the page still rebuilds
            // from the last info it had.
            runCatching { MineRepository.getMineInfo() }
                .onSuccess { MineStore.mineInfo = it }
                .onFailure { LOG.E(TAG, "mine info: ${it.message}") }
            // buildUi reads the balance from MineStore.virtualAccount, whatever it holds once this
            // call returns.
            IMine.insOrNull()?.requestVirtualAccount()
            val ui = buildUi()
            _mineData.value = ui
            // The bubble is worked out after publishing, against the ui just published.
            updateWelfareCenterBubbleConfig(ui)
        }
    }

    /** Takes the welfare bubble from the operation position and shows it when there is one; the operation provider calls it from its worker thread, so the LiveData is posted. */
    fun updateWelfareCenterBubbleConfig(ui: MineUi) {
        // Null when there is no operation provider or no material for the position.
        val material = IOperationProvider.insOrNull()
            ?.getMaterialForOperationPos(OperationConst.position.BUBBLE_WELFARE_MINE.value)
        // A material with empty text is still stored but does not show the bubble.
        val show = material != null && !material.text_content.isNullOrEmpty()
        if (material != null) _bubbleConfig.value = material
        // Posts only when the flag changes, e.g. a ui without the bubble plus a material with text
        // posts a copy with the bubble; postValue lets this run off the main thread.
        if (show != ui.showWelfareCenterBubble) {
            _mineData.postValue(ui.copy(showWelfareCenterBubble = show))
        }
    }

    /** The bubble stays for its material's time (layer_time s), then gives way to the red dot. */
    fun startWelfareCenterBubbleTimer() {
        // A start while the countdown runs does not restart it.
        if (bubbleTimer?.isActive == true) return
        bubbleTimer = viewModelScope.launch {
            // layer_time is in seconds with a floor of 1: 5 waits 5000 ms, while 0 or a negative
            // value waits 1000 ms.
            delay(_bubbleConfig.value.layer_time.coerceAtLeast(1) * 1000L)
            // Only the bubble flag changes; nothing happens when no ui has been published yet.
            _mineData.value?.let { _mineData.value = it.copy(showWelfareCenterBubble = false) }
        }
    }

    fun stopWelfareCenterBubbleTimer() {
        bubbleTimer?.cancel()
        bubbleTimer = null
    }

    fun refreshMessageRedPointStatus() {
        viewModelScope.launch {
            val mine = IMine.insOrNull() ?: return@launch
            // A null count leaves the red dot as it is; a count of 0 hides it.
            val unread = mine.getMessageUnReadNum() ?: return@launch
            mine.setReadPointVisible(unread > 0)
        }
    }

    fun jumpToCustomerService() {
        IWebProvider.insOrNull()?.startToH5(MineUrls.h5(MineUrls.PATH_CUSTOMER_SERVICE), null, true)
    }

    /**
     * Without page info the nick falls back to the account name, the VIP and assets blocks stay
     * shown and every other flag is false.
     */
    private fun buildUi(): MineUi {
        val account = account()
        val info = MineStore.mineInfo
        val balance = MineStore.virtualAccount
        val status = VipStatus.of(info?.vip_status)
        val expire = info?.vip_expire_time ?: 0L
        val isVip = VipStatus.isVip(info?.vip_status, expire)
        // The red dot needs the server flag and no welfare entry today: flag set and last entry
        // yesterday shows it, an entry today hides it. A balance that is not an integer string
        // shows as 0, e.g. "12.5" gives 0.
        return MineUi(
            isLogin = account.isLogin,
            nick = info?.nick ?: account.name,
            usr = account.name,
            showVipBlock = info?.show_vip_block ?: true,
            isExperimentalGroup = info?.experiment_group ?: false,
            isVip = isVip,
            vipExpire = expire,
            cashierType = info?.cashier_type,
            cashierHasVipOption = info?.cashier_has_vip_option ?: false,
            btnText = info?.btn_text,
            vipStatusType = status,
            vipTitle = info?.vip_title,
            vipDesc = info?.vip_desc,
            benefits = info?.benefits,
            showAssetsBlock = info?.show_assets_block ?: true,
            coinNum = balance?.coin_amount?.toIntOrNull() ?: 0,
            voucherNum = balance?.voucher_amount?.toIntOrNull() ?: 0,
            showWelfareCenterBubble = _mineData.value?.showWelfareCenterBubble ?: false,
            showWelfareCenterRedDot = (info?.show_welfare_red_dot ?: false) &&
                !isToday(MineStore.lastEnterWelfarePageTime.value),
            refundSwitch = info?.refund_switch ?: false,
            refundUrl = info?.refund_url,
        )
    }

    private fun isToday(time: Long): Boolean {
        // 0 means the page was never entered, which never counts as today.
        if (time <= 0L) return false
        val now = Calendar.getInstance()
        val then = Calendar.getInstance().apply { timeInMillis = time }
        // Compares year and day of year in the device's default time zone.
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) &&
            now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)
    }

    companion object {
        private const val TAG = "MineViewModel"
        /**
         * How many history items getHistoryListLimit asks for, starting at offset 0.
         */
        const val HISTORY_LIMIT = 20
    }
}
