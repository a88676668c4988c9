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
    /** Seek positions (ms) from horizontal drags on the bottom bar, for the page that seeks with them. */
    override val mainTabSeekEventFlow = MutableSharedFlow<Long>(extraBufferCapacity = 64)

    /** The length (ms) of what a full-width drag on the bar spans; 0 while no page has set it. */
    @Volatile
    var seekDurationMs = 0L

    /** Emits the position of a drag at [ev] across a bar [width] px wide, when a length is set. */
    fun emitSeek(ev: MotionEvent, width: Int) {
        val duration = seekDurationMs
        if (duration <= 0 || width <= 0) return
        val fraction = (ev.rawX / width).coerceIn(0f, 1f)
        mainTabSeekEventFlow.tryEmit((fraction * duration).toLong())
    }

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
