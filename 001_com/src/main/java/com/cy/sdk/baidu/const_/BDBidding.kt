package com.cy.sdk.baidu.const_

/**
 * 百度竞价相关常量
 */
class BDBidding {
    /**
     * These values are compile-time constants and are inlined wherever they are referenced.
     */
    companion object {
        /**
         * 竞败时上报的 lossReason 错误码
         */
        const val LOSS_REASON = "203"
    }
}
