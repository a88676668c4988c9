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

    /** The current tab of bar [tab]; the main bar starts on 0. */
    fun tabIndex(tab: IMainTabProvider.Tab): LiveData<Int> = liveData(tab)

    private fun liveData(tab: IMainTabProvider.Tab): MutableLiveData<Int> = synchronized(tabIndexes) {
        tabIndexes.getOrPut(tab) { if (tab == IMainTabProvider.Tab.Main) MutableLiveData(0) else MutableLiveData() }
    }

    override fun setCurTabIndex(index: Int, tab: IMainTabProvider.Tab) {
        HandlerUtil.runOnUiThread { liveData(tab).value = index }
    }

    override fun jumpToMainTab(activity: Activity, index: Int) {
        setCurTabIndex(index, IMainTabProvider.Tab.Main)
    }
}
