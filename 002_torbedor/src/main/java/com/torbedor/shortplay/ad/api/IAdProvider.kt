package com.torbedor.shortplay.ad.api

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.torbedor.router.api.IProvider
import com.torbedor.router.api.insOrNull

/** The ad part: SDK start, ad strategy, and a manager per ad position type ("ad_type_reward", …). */
interface IAdProvider : IProvider {
    fun initSdk(app: Application)

    fun loadAdStrategy(account: String?)

    fun getAdPosManager(activity: Activity?, param: Bundle? = null, adSlotType: String): IAdPosManager?

    fun getAdPosManager(activity: Activity?, posType: String): IAdPosManager? = getAdPosManager(activity, null, posType)

    companion object {
        const val PATH = "/plugin/AD/ad/AdProvider"

        fun insOrNull(): IAdProvider? = insOrNull<IAdProvider>(PATH)
    }
}
