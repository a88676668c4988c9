package com.torbedor.shortplay.ad.api

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.torbedor.router.api.Router

/** The ad part: SDK start, ad strategy, and a manager per ad position type. */
interface IAdProvider {
    fun initSdk(app: Application)

    fun loadAdStrategy(account: String)

    fun getAdPosManager(activity: Activity?, param: Bundle? = null, adSlotType: String): IAdPosManager?

    fun getAdPosManager(activity: Activity?, posType: String): IAdPosManager? = getAdPosManager(activity, null, posType)

    companion object {
        const val PATH = "/plugin/AD/ad/AdProvider"

        fun insOrNull(): IAdProvider? = Router.getInstance().getProvider(PATH) as? IAdProvider
    }
}
