package com.torbedor.eva.main.impl.provider

import android.app.Activity
import android.view.MotionEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torbedor.eva.main.api.provider.IMainTabProvider
import com.torbedor.utils.HandlerUtil
import kotlinx.coroutines.flow.MutableSharedFlow

/** The current tab of each tab bar, and the drags on the main bar. */
object MainTabProviderObj : IMainTabProvider {
    /** Horizontal drags on the bottom bar, for the page that seeks with them. */
    val mainTabSeekEventFlow = MutableSharedFlow<MotionEvent>(extraBufferCapacity = 64)

    private val tabIndexes = HashMap<IMainTabProvider.Tab, MutableLiveData<Int>>()

    /** The current tab of bar [tab]. */
    fun tabIndex(tab: IMainTabProvider.Tab): LiveData<Int> = liveData(tab)

    private fun liveData(tab: IMainTabProvider.Tab): MutableLiveData<Int> = synchronized(tabIndexes) {
        tabIndexes.getOrPut(tab) { MutableLiveData() }
    }

    /** The main bar's current tab is [live] (the main page's) until [detachMainTab]. */
    fun attachMainTab(live: MutableLiveData<Int>) = synchronized(tabIndexes) {
        tabIndexes[IMainTabProvider.Tab.Main] = live
    }

    fun detachMainTab(live: MutableLiveData<Int>) = synchronized(tabIndexes) {
        if (tabIndexes[IMainTabProvider.Tab.Main] === live) tabIndexes.remove(IMainTabProvider.Tab.Main)
    }

    override fun setCurTabIndex(index: Int, tab: IMainTabProvider.Tab) {
        HandlerUtil.runOnUiThread { liveData(tab).value = index }
    }

    override fun jumpToMainTab(activity: Activity, index: Int) {
        setCurTabIndex(index, IMainTabProvider.Tab.Main)
    }
    override fun getCurTabIndex(tab: IMainTabProvider.Tab): Int? = liveData(tab).value

    override fun getCurTabIndexLiveData(tab: IMainTabProvider.Tab): LiveData<Int> = liveData(tab)

    /** No bar here names its pages by key: its pages are found by index. */
    override fun getTabIndexKey(index: Int, tab: IMainTabProvider.Tab): String? = null
}
