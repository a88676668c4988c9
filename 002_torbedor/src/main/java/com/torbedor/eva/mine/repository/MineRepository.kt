package com.torbedor.eva.mine.repository

import com.torbedor.app.account.api.account
import com.torbedor.app.account.impl.VisitorAccount
import com.torbedor.app.net.api.Method
import com.torbedor.app.net.api.httpGeneric
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.mine.api.bean.VirtualAccountBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** One VIP benefit as the server lists it; [icon] is a key of a local icon. */
data class MineBenefitBean(
    val icon: String? = null,
    val title: String = "",
    val content: String? = null,
)

/**
 * The mine page's configuration for the account: which VIP block the page shows and with what
 * texts, the cashier, the refund entry and the welfare red dot.
 */
data class MineInfoBean(
    val nick: String? = null,
    /** One of [com.torbedor.shortplay.mine.api.bean.VipStatus]'s values. */
    val vip_status: String? = null,
    /** When the VIP period ends or ended (epoch ms), 0 when never VIP. */
    val vip_expire_time: Long = 0L,
    val show_vip_block: Boolean = true,
    val experiment_group: Boolean = false,
    val cashier_type: String? = null,
    val cashier_has_vip_option: Boolean = false,
    val vip_title: String? = null,
    val vip_desc: String? = null,
    val btn_text: String? = null,
    val benefits: List<MineBenefitBean>? = null,
    val show_assets_block: Boolean = true,
    val show_welfare_red_dot: Boolean = false,
    val refund_switch: Boolean = false,
    val refund_url: String? = null,
)

data class UnreadNumBean(val num: Int = 0)

/** The request parameters with the user the server knows the app by. */
private fun user(vararg pairs: Pair<String, Any>): Map<String, Any> = mapOf("usr" to account().name, *pairs)

/** The mine module's requests to the app's server. */
object MineRepository {
    const val PATH_MINE_INFO = "/usercenter/mine/info"
    const val PATH_VIRTUAL_ACCOUNT = "/usercenter/virtual/account"
    const val PATH_RECORD_LIST = "/usercenter/record/list"
    const val PATH_MESSAGE_UNREAD = "/usercenter/message/unread_num"

    /** The page info; its VIP state is kept on the account. */
    suspend fun getMineInfo(): MineInfoBean = withContext(Dispatchers.IO) {
        PATH_MINE_INFO.httpGeneric<MineInfoBean> {
            method = Method.GET
            params = user()
        }.also { VisitorAccount.keepVip(it.vip_status, it.vip_expire_time) }
    }

    suspend fun getVirtualAccount(): VirtualAccountBean = withContext(Dispatchers.IO) {
        PATH_VIRTUAL_ACCOUNT.httpGeneric<VirtualAccountBean> {
            method = Method.GET
            params = user()
        }
    }

    /** The watch history, latest first: per play, the episode reached; within [days] days when given. */
    suspend fun getRecordList(offset: Int, limit: Int, days: Int? = null): List<ExternalVideoModel> =
        withContext(Dispatchers.IO) {
            PATH_RECORD_LIST.httpGeneric<List<ExternalVideoModel>> {
                method = Method.GET
                params = if (days == null) user("offset" to offset, "limit" to limit)
                else user("offset" to offset, "limit" to limit, "days" to days)
            }
        }

    suspend fun getUnreadNum(): Int = withContext(Dispatchers.IO) {
        PATH_MESSAGE_UNREAD.httpGeneric<UnreadNumBean> {
            method = Method.GET
            params = user()
        }.num
    }
}
