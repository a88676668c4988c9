package com.torbedor.eva.mine.provider

import com.torbedor.eva.mine.repository.MineInfoBean
import com.torbedor.mmkvstore.KVStorage
import com.torbedor.shortplay.mine.api.bean.VirtualAccountBean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * What the mine module last got from the server (page info, balance) and the local marks it keeps:
 * when the welfare page was last entered and whether the mine tab shows its red dot.
 */
object MineStore : KVStorage() {
    private const val SP_NAME = "mine_store"
    private const val KEY_WELFARE_TIME = "last_enter_welfare_page_time"

    @Volatile
    var mineInfo: MineInfoBean? = null

    @Volatile
    var virtualAccount: VirtualAccountBean? = null

    val redPointVisible = MutableStateFlow(false)

    private val _lastEnterWelfarePageTime by lazy {
        MutableStateFlow(obtainSP(SP_NAME).getLong(KEY_WELFARE_TIME, 0L))
    }

    /** When the welfare page was last entered (ms), 0 when never. */
    val lastEnterWelfarePageTime: StateFlow<Long> get() = _lastEnterWelfarePageTime

    fun markWelfarePageEntered(time: Long = System.currentTimeMillis()) {
        doCommit(obtainEditor(SP_NAME).putLong(KEY_WELFARE_TIME, time))
        _lastEnterWelfarePageTime.value = time
    }
}
