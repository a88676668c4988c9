package com.cy.common.base.util

/** The ad-network logo drawables. */
object AdLogoUtil {
    /** No Baidu logo ships with the app: the platform's info icon stands in. */
    fun baiduLogo(): Int = android.R.drawable.ic_dialog_info
}
