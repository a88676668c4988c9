/*
 * Groups the position identifiers, material type strings and event callback interface used with
 * IOperationProvider.
 */
package com.torbedor.shortplay.operation.api

import com.torbedor.shortplay.operation.api.data.Material

object OperationConst {

    /**
     * 运营位
     */
    enum class position(val value: String) {
        /**
         * Each value is the raw lowercase string used where the provider API takes a String
         * position.
         */
        POP_CLOSEDDESK("pop_closedesk"),
        POP_EXSECPLAYER("pop_exsecplayer"),
        POP_THEATRE("pop_theatre"),
        WIDGET_THEATRE("widget_theatre"),
        ACTIVITY_THEATER_TOP("activity_theater_top"),
        BUBBLE_WELFARE_MINE("bubble_welfare_mine"),
        // 全局运营弹窗
        GLOBAL_POP("global_pop")
    }

    /**
     * 素材类型
     */
    enum class MaterialType(val value: String) {
        UN_SUBSCRIBE_UPGRADE("unsubscribe_upgrade"); // 未订阅续播升级弹窗
    }

    /**
     * 运营位回调
     */
    interface OnOperationEventListener {
        /**
         * Every callback has an empty default body, so listeners override only the events they
         * need.
         */
        fun onJump(material: Material) {}
        fun onShow(material: Material) {}
        fun onDismiss() {}
        fun onFail() {}

    }
}
