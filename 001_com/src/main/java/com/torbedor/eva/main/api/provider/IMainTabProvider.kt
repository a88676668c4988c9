package com.torbedor.eva.main.api.provider

import android.app.Activity
import com.torbedor.router.api.Router

/** Which tab is current, for the main bar and for the tab bars inside its pages. */
interface IMainTabProvider {
    /** A tab bar ([Main], [MainRecommend]) or a tab ([index] = its place in its bar). */
    enum class Tab(val index: Int) {
        Main(0),
        MainRecommend(0),
        MainRecommendFeed(1),
        MainStore(1),
        MainCollect(2),
        MainMine(3),
    }

    /** Makes tab [index] of bar [tab] current. */
    fun setCurTabIndex(index: Int, tab: Tab)

    /** Brings the main page's tab [index] to the front when [activity]'s page closes over it. */
    fun jumpToMainTab(activity: Activity, index: Int)

    companion object {
        const val PATH = "/plugin/MAIN/main/MainTabProvider"

        fun insOrNull(): IMainTabProvider? = Router.getInstance().getProvider(PATH) as? IMainTabProvider
    }
}
