package com.torbedor.shortplay.feed.impl.player.bean

import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.api.bean.FeedModeItemBean
import com.torbedor.shortplay.feed.api.bean.SurpriseRedEnvelopeV2

data class FeedModeBean(
    val id: String,
    /**商品列表*/
    var item_list: List<FeedModeItemBean>? = null,
    /** 挽留配置 */
    var retention_conf: RetentionConf? = null,
    /**会员红包*/
    var vip_surprise_red_envelope: VipSurpriseRedEnvelope? = null,
    /** 收银台类型 */
    var cashier_type: String? = null,
    val is_target_user: Boolean? = null,
    val koc_gear_index: Int = 0,
    //会员红包V2
    var vip_surprise_red_envelope_V2: SurpriseRedEnvelopeV2? = null,
    //播放器惊喜红包
    var player_surprise_red_envelope_V2: SurpriseRedEnvelopeV2? = null,
    //aB测试，点击下单按钮
    val click_cashier_ab: String? = null,
    /** 付费点解锁按钮文案 */
    var unlock_text: String? = null,
    /** 外部视频数据模型 */
    var videoModel: ExternalVideoModel? = null,
    // 解锁样式
    var unlock_style: Int = 0,
    var cashier_mode: String? = null,
) {
    /**
     * Recomputed through getDefaultProduct on every read and never cached here; it may be null.
     */
    val defaultProduct: Pair<Int, FeedModeItemBean>?
        get() = getDefaultProduct()

    /**
     * Exact, case-sensitive match, so a null or differently cased cashier_type gives false.
     */
    fun isUnlockCfg() = "gradient" == cashier_type
}
