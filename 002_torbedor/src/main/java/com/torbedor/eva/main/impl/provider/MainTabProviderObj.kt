package com.torbedor.eva.main.impl.provider

import android.app.Activity
import android.content.res.Resources
import android.view.MotionEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torbedor.eva.main.api.provider.IMainTabProvider
import com.torbedor.utils.HandlerUtil
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** The current tab of each tab bar, and the drags on the main bar. */
object MainTabProviderObj : IMainTabProvider {
    /** Seek positions (ms) from horizontal drags on the bottom bar, for the page that seeks with them. */
    override val mainTabSeekEventFlow = DragSeekFlow()

    /** The length (ms) of what a full-width drag on the bar spans: the playing page's episode; 0 before one plays. */
    @Volatile
    override var seekDurationMs = 0L

    /** The bar hands in the touch events of its drags; out comes the position each one points at. */
    class DragSeekFlow private constructor(private val positions: MutableSharedFlow<Long>) : Flow<Long> by positions {
        constructor() : this(MutableSharedFlow(extraBufferCapacity = 64))

        /** Emits the position of a drag at [ev] across the screen's width, when a length is set. */
        fun tryEmit(ev: MotionEvent): Boolean {
            val duration = MainTabProviderObj.seekDurationMs
            val width = Resources.getSystem().displayMetrics.widthPixels
            if (duration <= 0 || width <= 0) return false
            return positions.tryEmit(((ev.rawX / width).coerceIn(0f, 1f) * duration).toLong())
        }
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
