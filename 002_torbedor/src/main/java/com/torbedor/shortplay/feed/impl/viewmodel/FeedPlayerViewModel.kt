package com.torbedor.shortplay.feed.impl.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.lang.ref.WeakReference

/**
 * State the player pages of one activity share: follow, like and collect changes made elsewhere
 * (keyed by author code, "playId_order" and play id), requests to pause or resume playback, and
 * whether the seek bar is being dragged.
 */
class FeedPlayerViewModel : ViewModel() {
    val followChangeMap: MutableMap<String?, Boolean> = HashMap()
    val likeChangeMap: MutableMap<String?, Boolean> = HashMap()
    val collectChangeMap: MutableMap<String?, Boolean> = HashMap()
    val pausePlay = MutableLiveData<Boolean>()
    val resumePlay = MutableLiveData<Boolean>()
    val seekbarDrag = MutableLiveData<Boolean>()

    /** A visitor-mode action was asked for (the provider's visitorAction). */
    val visitorModeAction = MutableLiveData<Boolean>()

    init {
        current = WeakReference(this)
    }

    override fun onCleared() {
        if (current?.get() === this) current = null
    }

    companion object {
        private var current: WeakReference<FeedPlayerViewModel>? = null

        /** The view model of the player page created last, while it lives. */
        @JvmStatic
        fun getViewModel(): FeedPlayerViewModel? = current?.get()
    }
}
