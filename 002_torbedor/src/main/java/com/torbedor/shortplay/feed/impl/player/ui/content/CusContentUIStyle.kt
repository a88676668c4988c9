package com.torbedor.shortplay.feed.impl.player.ui.content

import android.content.Context
import android.view.View
import com.torbedor.app.contentstore.model.local.LocalChannelItemModel
import com.torbedor.app.contentstore.view.contentview.IContentUIStyle
import com.torbedor.shortplay.feed.impl.player.ui.fragment.ContentTabFragment
import java.lang.ref.WeakReference

/**
 * The theater's tabs: [ContentTabItemView]s (title or icons, red dot). [jumpNextTab] moves the
 * theater to its next channel; [owner] is the theater page.
 */
class CusContentUIStyle(
    val jumpNextTab: () -> Unit,
    owner: ContentTabFragment,
) : IContentUIStyle {
    private val owner = WeakReference(owner)
    private val tabs = ArrayList<WeakReference<ContentTabItemView>>()

    /** White tab titles, for a channel with a dark background. */
    var lightMode = false
        set(value) {
            field = value
            tabs.forEach { it.get()?.lightMode = value }
        }

    override fun createTabView(context: Context, index: Int, channel: LocalChannelItemModel): View {
        if (index == 0) tabs.clear()
        return ContentTabItemView(context, text = channel.title, index = index).also {
            it.bindTab(channel)
            it.lightMode = lightMode
            tabs.add(WeakReference(it))
        }
    }

    override fun onTabClick(view: View, index: Int, channel: LocalChannelItemModel) {
        (view as? ContentTabItemView)?.handleTabClick()
    }
}
