package com.torbedor.shortplay.feed.impl.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.torbedor.utils.ActivityStack

/** The player page's states the red-packet module sets: gold float, exposed pop, gold countdown start. */
class VideoStatusVM : ViewModel() {
    val goldFloat = MutableLiveData<Int>()
    val exposedPop = MutableLiveData<String>()
    val goldCutDownStart = MutableLiveData<Int>()

    fun setGoldFloat(status: Int) {
        goldFloat.postValue(status)
    }

    fun exposePop(popType: String) {
        exposedPop.postValue(popType)
    }

    companion object {
        /** The one of [context]'s activity, else of the top activity; null when neither keeps view models. */
        fun getVideoStatusVM(context: Context? = null): VideoStatusVM? {
            val owner = context as? ViewModelStoreOwner ?: ActivityStack.getInstance().topActivity as? ViewModelStoreOwner
            return owner?.let { ViewModelProvider(it).get(VideoStatusVM::class.java) }
        }
    }
}
