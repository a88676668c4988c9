package com.cy.common.base.creative.splash

/** What the app hears while a splash ad is on screen. */
interface ISplashListener {
    fun onAdShow()

    fun onAdClick()

    fun onAdClose()

    fun onAdShowError(code: Int, message: String) {}
}
