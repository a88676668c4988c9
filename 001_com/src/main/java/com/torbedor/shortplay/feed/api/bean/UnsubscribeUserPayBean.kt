/*
 * A serializable payment-related holder; every property has a default, so it can be built with no
 * arguments and filled in field by field later.
 */
package com.torbedor.shortplay.feed.api.bean

import java.io.Serializable

data class UnsubscribeUserPayBean(
    var cashier_id: String? = null,
//    abTest测试 A B处理
    var ab_result: String? = null,
//    选择付款价格组
    var checkout_counter: FeedModelDialogBean? = null,
    //    付款弹窗的按钮
    var pop_text: popTextBean? = null,
    var show_retention_popup: Boolean = false,

    var materialId: String? = null,
    var resourceId: String? = null,
): Serializable
