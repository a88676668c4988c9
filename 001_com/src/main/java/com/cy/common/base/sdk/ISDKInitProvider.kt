package com.cy.common.base.sdk

import android.content.Context
import com.cy.common.base.init.CYInitConfig

/** Starts the ad networks' SDKs. */
interface ISDKInitProvider {
    fun initSDKs(context: Context, config: CYInitConfig)
}
