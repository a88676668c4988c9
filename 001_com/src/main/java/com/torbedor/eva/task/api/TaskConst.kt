package com.torbedor.eva.task.api

/**
 * 静态常量
 */
object TaskConst {

    /**
     * 退出播放器弹窗
     */
    const val TASK_TYPE_AD_CLOSE_CASHIER = "close_cashier"

    /**
     * 退出播放器任务v2
     */
    const val TASK_TYPE_AD_CLOSE_CASHIER_V2 = "close_cashier_v2"

    /**
     * 卡片信息流
     */
    const val TASK_TYPE_AD_FEED_STREAM = "feed_stream"

    /**
     * 观看漫画达到一定时长
     */
    const val TASK_TYPE_AD_EPISODE_SUSPEND = "episode_suspend"

    /**
     * 付费播放器信息流
     */
    const val TASK_TYPE_AD_PAID_PLAYER_FEED_STREAM = "paid_player_feed"

    /**
     * 续卡弹窗
     */
    const val TASK_TYPE_GRADIENT_VIDEO = "gradient_video"

    /**
     * VIP弹窗
     */
    const val TASK_TYPE_AD_KOC_VIP = "pop_ad_vip_time"
}
