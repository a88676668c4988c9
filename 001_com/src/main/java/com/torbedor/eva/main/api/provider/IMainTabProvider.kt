package com.torbedor.eva.main.api.provider

import android.app.Activity
import androidx.lifecycle.LiveData
import kotlinx.coroutines.flow.Flow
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
        /** The hot ranking's bar of lists (its first list is "全部"). */
        MainRecommendRankingHot(0),
        /** The recommend bar's ranking page. */
        MainRecommendRanking(2),
        MainRecommendRankingNew(1),
        MainRecommendRankingSoar(2),
        MainRecommendRankingCollect(3),
        /** The hot ranking's "全部" list. */
        MainRecommendRankingHotAll(0),
    }

    /** Makes tab [index] of bar [tab] current. */
    fun setCurTabIndex(index: Int, tab: Tab)

    /** Brings the main page's tab [index] to the front when [activity]'s page closes over it. */
    fun jumpToMainTab(activity: Activity, index: Int)
    /** The current tab of bar [tab]; null before one was set. */
    fun getCurTabIndex(tab: Tab = Tab.Main): Int?

    /** The current tab of bar [tab], as it changes. */
    fun getCurTabIndexLiveData(tab: Tab): LiveData<Int>?

    /** The key of the page at [index] of bar [tab], where the bar names its pages by key. */
    fun getTabIndexKey(index: Int, tab: Tab): String?

    /** Seek positions (ms) given by drags on the main bar. */
    val mainTabSeekEventFlow: Flow<Long>?

    /** The length (ms) of the episode the playing page plays, which a drag across the main bar spans. */
    var seekDurationMs: Long

    companion object {
        const val PATH = "/plugin/MAIN/main/MainTabProvider"

        fun insOrNull(): IMainTabProvider? = Router.getInstance().getProvider(PATH) as? IMainTabProvider
    }
}
