package com.torbedor.app.vod.scene.ui.video.scene

import androidx.recyclerview.widget.DiffUtil
import com.torbedor.app.vod.scene.api.VodItem

/** Makes the DiffUtil callback a page compares its old and new item lists with. */
fun interface ListDiffCallbackFactory {
    fun create(oldList: List<Any>, newList: List<Any>): DiffUtil.Callback

    /** Items are the same when they are the same [VodItem] (by uuid) or equal; contents when equal. */
    open class DefDiffCallback(
        protected val oldList: List<Any>,
        protected val newList: List<Any>,
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]
            val new = newList[newItemPosition]
            if (old is VodItem && new is VodItem) return old.uuid == new.uuid
            return old == new
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList[newItemPosition]
    }

    companion object {
        val DEFAULT = ListDiffCallbackFactory { old, new -> DefDiffCallback(old, new) }
    }
}
