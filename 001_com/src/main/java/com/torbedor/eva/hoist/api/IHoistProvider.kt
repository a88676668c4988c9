package com.torbedor.eva.hoist.api

import android.app.Activity
import android.content.Context
import com.torbedor.router.api.Router
import org.json.JSONObject

/** What keeps hoist (paid-traffic landing) pages from opening. */
enum class HoistBlockType { SHORT_PLAY_BLOCK }

/** Paid-traffic landing: fetches where a new user should land and opens it. */
interface IHoistProvider {
    var mainActivityClassName: String?

    fun jumpToPage(context: Context?, url: String?)

    fun setIsBlockHoistFromDeepLink(type: HoistBlockType?)

    fun getHoistData(activity: Activity)

    fun sendEvent(event: String, param1: String, param2: String)

    /** A campaign event with its request result and error, [extra] adding fields to its body. */
    fun sendEvent(event: String, reqResult: String, errorCode: String, errMsg: String, extra: JSONObject.() -> Unit)

    /** A campaign event with the given fields. */
    fun sendEvent(event: String, vararg params: Pair<String, String?>)

    /** Whether the episode player is open (campaign starts land there). */
    fun setInEpisodes(inEpisodes: Boolean)

    fun registerCallback(callback: (Boolean) -> Unit)

    fun getVisitorId()

    /** The play a campaign (tou-fang) start opened, or null. */
    fun getToufangOpenPlayerId(): String?

    /** The page a paid-traffic opening asked for (e.g. "page://main?target=theater…"), until cleared. */
    fun getToufangOpenPageUrl(): String?

    fun setToufangOpenPageUrl(url: String?)

    /** Reports how the asked-for page went: [event] with [result], the error if any, and the fields [onExtBuild] adds. */
    fun sendPageEvent(event: String, result: String, errorCode: String? = null, errorMsg: String? = null, onExtBuild: (JSONObject) -> Unit)

    companion object {
        const val PATH = "/main/hoist/HoistProvider"

        fun insOrNull(): IHoistProvider? = Router.getInstance().getProvider(PATH) as? IHoistProvider
    }
}
