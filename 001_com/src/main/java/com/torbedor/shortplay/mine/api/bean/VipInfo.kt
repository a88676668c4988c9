/*
 * Carries a VIP record and adds IAccount extension properties that read VIP timestamps stored as
 * Long account extras under the companion's keys.
 */
package com.torbedor.shortplay.mine.api.bean

import com.torbedor.app.account.api.IAccount

/**
 * Vip信息
 *  @param expire_time VIP有效期
 *  @param vip_expire VIP过期状态
 *  @param refund_url 退款链接
 *  @param refund_switch 退款开关
 */
data class VipInfo(
    val expire_time: Long,
    val vip_expire: Long,
    val refund_switch: Boolean = false,
    val refund_url: String? = null,
) {

    companion object {
        // 会员开通时间
        const val ACCOUNT_EXTRA_VIP_EXPIRE_TIME = "account_extra_vip_expire_time"

        // 会员失效时间
        const val ACCOUNT_EXTRA_VIP_EXPIRE_END_TIME = "account_extra_vip_expire_end_time"

        // 会员开通状态
        const val ACCOUNT_EXTRA_VIP_STATUS = "account_extra_vip_status"

        /**
         * A missing extra falls back to 0L, so an absent value and a stored zero look the same to
         * callers; the same holds for vipExpireEndTime below.
         */
        val IAccount.vipExpireTime: Long
            get() = getExtra<Long>(ACCOUNT_EXTRA_VIP_EXPIRE_TIME) ?: 0L

        val IAccount.vipExpireEndTime: Long
            get() = getExtra<Long>(ACCOUNT_EXTRA_VIP_EXPIRE_END_TIME) ?: 0L
    }
}
