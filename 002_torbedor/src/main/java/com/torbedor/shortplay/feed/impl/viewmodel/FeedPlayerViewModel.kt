package com.torbedor.shortplay.feed.impl.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.lang.ref.WeakReference

/** State the feed players share: pause/resume requests, visitor mode, seek-bar drag and the like/follow/collect changes seen. */
class FeedPlayerViewModel : ViewModel() {
    val pausePlay = MutableLiveData<Boolean>()
    val resumePlay = MutableLiveData<Boolean>()
    val visitorModeAction = MutableLiveData<Boolean>()
    val seekbarDrag = MutableLiveData<Boolean>()
    val followChangeMap = HashMap<String?, Boolean>()
    val likeChangeMap = HashMap<String, Boolean>()
    val collectChangeMap = HashMap<String?, Boolean>()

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
