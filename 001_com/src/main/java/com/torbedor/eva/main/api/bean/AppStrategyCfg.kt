/*
 * App strategy settings, with each property bound to a snake_case JSON key through fastjson's
 * JSONField; the switch values are integer flags rather than booleans.
 */
package com.torbedor.eva.main.api.bean

import com.alibaba.fastjson.annotation.JSONField

/**
 * APP 策略配置
 */
data class AppStrategyCfg(
    @JSONField(name = "channel_version_control") val channelVersionControl: String? = null,
    @JSONField(name = "theme") val theme: String? = null,
    @JSONField(name = "zip_url") val zipUrl: String? = null,
    @JSONField(name = "preview_page_automatical_play_switch") val previewPageAutomaticalPlaySwitch: Int = 0, // 试读页是否自动播放下一集 1: 自动播放 0: 否
    @JSONField(name = "trial_preview_episodes_num") val trialPreviewEpisodesNum: Int = 0,
    @JSONField(name = "continue_follow_series_duration") val continueFollowSeriesDuration: Long = 5000, // 继续追剧卡片停留时长 单位：毫秒
    @JSONField(name = "show_share_button_switch") val showShareButtonSwitch: Int? = 0, // 是否展示分享按钮：1-展示 0-不展示
) {
    /**
     * Only exactly 1 shows the button, so null, the default 0 and any other value all hide it; for
     * example, 2 yields false.
     */
    val isShowShareButton: Boolean get() = showShareButtonSwitch == 1
}
