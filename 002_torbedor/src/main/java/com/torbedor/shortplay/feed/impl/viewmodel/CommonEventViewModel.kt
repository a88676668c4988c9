package com.torbedor.shortplay.feed.impl.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torbedor.shortplay.feed.impl.player.block.PlayNameBlockExposeCoverInfo

/** Events the player pages share across the app: the play-name cover exposure now in force. */
object CommonEventViewModel {
    private val _playNameCoverExposeEvent = MutableLiveData<PlayNameBlockExposeCoverInfo>()
    val playNameCoverExposeEvent: LiveData<PlayNameBlockExposeCoverInfo> = _playNameCoverExposeEvent

    fun postPlayNameCoverExposeEvent(info: PlayNameBlockExposeCoverInfo) {
        _playNameCoverExposeEvent.postValue(info)
    }
}
