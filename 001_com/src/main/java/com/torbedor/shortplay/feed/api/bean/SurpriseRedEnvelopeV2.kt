package com.torbedor.shortplay.feed.api.bean

// 封装的 V2 版本 bean 类
data class SurpriseRedEnvelopeV2(

    var product_id: String?= null,
    var display_price: String?= null,          // 弹窗价格（保持字符串）
    var show_period: String ?= null,           // ad or day

    var is_show: Boolean = false,              // 总开关
    var is_default: Boolean = false,           // 是否默认弹出
    var show_num: Int = 0,

    var red_envelope_countdown_time: Long?= null,
    var countdown_time: Long?= null,

    var background_image: String? = null,       // 红包背景图
    var button_image: String? = null,           // 红包按钮图
    var title: String? = null,                  // 红包标题
) {
    // show_period 的取值：按天
    companion object {
        /**
         * These are the values show_period is compared against. It stays a raw string, so null or
         * any other value matches neither.
         */
        const val SHOW_PERIOD_DAY = "day"

        // show_period 的取值：按广告
        const val SHOW_PERIOD_AD = "ad"
    }
}
