package com.torbedor.app.vod.scene.api

import androidx.lifecycle.LiveData

/** What a short-video page shows: the list of items, as it changes. */
interface VodDataSource {
    val dataSource: LiveData<List<VodItem>>
}
