package com.torbedor.shortplay.ad.api

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.torbedor.router.api.IProvider
import com.torbedor.router.api.insOrNull

/** The app's ads: SDK start, the ad strategy, and the position managers by type ("ad_type_reward", …). */
interface IAdProvider : IProvider {
    fun initSdk(application: Application)

    fun loadAdStrategy(userId: String?)

    fun getAdPosManager(activity: Activity?, posType: String): IAdPosManager?

    fun getAdPosManager(activity: Activity?, param: Bundle? = null, adSlotType: String): IAdPosManager?

    companion object {
        const val PATH = "/plugin/MAIN/ad/AdProvider"

        fun insOrNull(): IAdProvider? = insOrNull<IAdProvider>(PATH)
    }
}
