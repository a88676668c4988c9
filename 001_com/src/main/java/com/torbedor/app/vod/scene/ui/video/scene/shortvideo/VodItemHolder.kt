package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.app.view.block.BlockManager

/**
 * A page of the short-video pager: a full-size container whose blocks share [childManager]; that manager
 * knows the page's manager as "parent_block_manager". [canAutoPlay] says whether the page may start
 * playing on its own when it is selected.
 */
class VodItemHolder(
    context: Context,
    fragment: Fragment?,
    parentManager: BlockManager?,
    val canAutoPlay: () -> Boolean,
) : RecyclerView.ViewHolder(FrameLayout(context).apply {
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
}) {
    val childManager = BlockManager(context, fragment, itemView as ViewGroup).apply {
        putData("parent_block_manager", parentManager)
    }

    /** The item shown now. */
    var item: Any? = null
        private set

    /** Shows [item]: blocks find it by its class (or a superclass) in [childManager]. */
    fun bind(item: Any) {
        this.item?.let { old -> if (old !== item) childManager.removeData(old.javaClass.name) }
        this.item = item
        childManager.putData(item)
        childManager.putData("view_holder_bind", true)
    }
}
