package com.torbedor.shortplay.feed.impl.player.retention

/** Which retention benefit an offer holds: a VIP card, a coin gear, or the whole play. */
enum class RetentionBenefitType { VIP, RECHARGE, ALLBUY }

/** The pay channel a retention dialog pays through. */
enum class RetentionBenefitPayType { WECHAT, ALIPAY }

/** What a retention dialog tells its host: closed without paying, or pay through [RetentionBenefitPayType]. */
interface RetentionBenefitUiEvent {
    fun onClose()
    fun onPay(payType: RetentionBenefitPayType)
}
