package com.torbedor.utils.livedatabus

import androidx.lifecycle.MutableLiveData

/** App-wide channels by name: each name has one live data everyone posts to and observes. */
class LiveDataBus private constructor() {
    private val channels = HashMap<String, MutableLiveData<Any?>>()

    @Synchronized
    fun with(key: String): MutableLiveData<Any?> = channels.getOrPut(key) { MutableLiveData() }

    companion object {
        private val instance = LiveDataBus()

        @JvmStatic
        fun get(): LiveDataBus = instance
    }
}
