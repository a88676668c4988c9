package com.cy.common.base.constant

/** The ad networks, by their source name in the strategy. */
enum class SDK(val source: String) {
    BD("baidu"),
    KS("kuaishou"),
}
