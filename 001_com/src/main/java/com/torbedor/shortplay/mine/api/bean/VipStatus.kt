package com.torbedor.shortplay.mine.api.bean

/** The account's VIP state as the server reports it (field `vip_status`). */
enum class VipStatus(val value: String) {
    /** VIP now, renewing by itself. */
    ACTIVE_RENEWING("active_renewing"),

    /** VIP now, not renewing. */
    ACTIVE_NOT_RENEWING("active_not_renewing"),

    /** Never was VIP. */
    NEVER("never"),

    /** Was VIP, expired. */
    EXPIRED("expired");

    companion object {
        fun of(value: String?): VipStatus? = values().firstOrNull { it.value == value }

        /** Whether state [value] is VIP now; without a known state, whether the VIP period [expire] (epoch ms) runs. */
        fun isVip(value: String?, expire: Long): Boolean = when (of(value)) {
            ACTIVE_RENEWING, ACTIVE_NOT_RENEWING -> true
            NEVER, EXPIRED -> false
            null -> expire > System.currentTimeMillis()
        }
    }
}
