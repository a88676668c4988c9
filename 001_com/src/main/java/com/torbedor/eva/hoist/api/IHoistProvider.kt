package com.torbedor.eva.hoist.api

import android.app.Activity
import android.content.Context
import com.torbedor.router.api.Router

/** What keeps hoist (paid-traffic landing) pages from opening. */
enum class HoistBlockType { SHORT_PLAY_BLOCK }

/** Paid-traffic landing: fetches where a new user should land and opens it. */
interface IHoistProvider {
    var mainActivityClassName: String?

    fun jumpToPage(context: Context?, url: String?)

    fun setIsBlockHoistFromDeepLink(type: HoistBlockType?)

    fun getHoistData(activity: Activity)

    fun sendEvent(event: String, param1: String, param2: String)

    fun registerCallback(callback: (Boolean) -> Unit)

    fun getVisitorId()

    /** The play a campaign (tou-fang) start opened, or null. */
    fun getToufangOpenPlayerId(): String?

    companion object {
        const val PATH = "/main/hoist/HoistProvider"

        fun insOrNull(): IHoistProvider? = Router.getInstance().getProvider(PATH) as? IHoistProvider
    }
}
