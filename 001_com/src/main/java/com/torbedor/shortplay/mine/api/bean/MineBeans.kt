package com.torbedor.shortplay.mine.api.bean

/** The mine page's settings switches. */
data class SettingsState(
    val autoUnlock: Boolean = false,
    val personRecommend: Boolean = true,
    val childrenMode: Boolean = false,
)

/** The account's virtual money as the server reports it. */
data class VirtualAccountBean(
    var coin_amount: String? = null,
    var cash_amount: String? = null,
    var voucher_amount: String? = null,
    /** The coins episodes are bought with. */
    var total_amount: Int = 0,
)
