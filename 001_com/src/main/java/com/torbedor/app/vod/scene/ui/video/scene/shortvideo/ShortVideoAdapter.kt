package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import androidx.recyclerview.widget.DiffUtil
import com.drakeet.multitype.MultiTypeAdapter
import com.torbedor.app.vod.scene.ui.video.scene.ListDiffCallbackFactory

/** The short-video pager's adapter: item types are registered with their delegates; lists are applied by diff. */
class ShortVideoAdapter : MultiTypeAdapter() {
    var diffCallbackFactory: ListDiffCallbackFactory = ListDiffCallbackFactory.DEFAULT

    fun submitList(list: List<Any>) {
        val old = items
        val result = DiffUtil.calculateDiff(diffCallbackFactory.create(old, list))
        items = list
        result.dispatchUpdatesTo(this)
    }
}
