/*
 * Declares the main page's service contract, which insOrNull finds through the router. It covers
 * teenager mode (enter, exit, query), tab switching, the init configuration as a StateFlow of a
 * nullable value, and a Boolean flow source for the Mine tab's red dot.
 */
package com.torbedor.eva.main.api.provider

import android.app.Activity
import android.os.Bundle
import com.torbedor.eva.main.api.bean.AppInitConfig
import com.torbedor.eva.main.api.bean.AppStrategyCfg
import com.torbedor.eva.main.api.bean.TheaterExternalInfo
import com.torbedor.router.api.Router
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/** The main page's services: teenager mode, app config, tab badges. */
interface IMainProvider {
    /**
     * A weak reference does not keep the activity alive, so callers must handle a null or cleared
     * reference.
     */
    var mainActivity: WeakReference<Activity>?

    fun changeTab(tabIndex: Int, bundle: Bundle?)

    fun goFeature(activity: Activity)

    fun enterTeenagerMode()

    fun exitTeenagerMode()

    fun isInTeenagerMode(): Boolean

    val appInitConfigFlow: StateFlow<AppInitConfig?>

    val appStrategyConfig: AppStrategyCfg?

    fun updateTheaterExternalInfo(info: TheaterExternalInfo?)

    fun hideTheaterBubble()

    fun registerRedDotMineTabFlowSource(flow: Flow<Boolean>)

    fun supplementPrivacyEvent()

    companion object {
        const val PATH = "/plugin/MAIN/main/MainProvider"

        // The safe cast gives null when nothing usable is registered at PATH.
        fun insOrNull(): IMainProvider? = Router.getInstance().getProvider(PATH) as? IMainProvider
    }
}
