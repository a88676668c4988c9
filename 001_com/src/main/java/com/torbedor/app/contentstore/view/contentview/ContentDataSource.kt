package com.torbedor.app.contentstore.view.contentview

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.LiveData
import com.torbedor.app.contentstore.model.local.LocalChannelItemModel
import com.torbedor.app.contentstore.model.local.LocalSection
import com.torbedor.app.contentstore.view.block.EventBlockManager

/** The channels (tabs) of a content store. */
interface IChannelDataSource {
    val channelListLiveData: LiveData<out List<LocalChannelItemModel>?>
}

/** The sections of one channel's page; throws when they cannot be had. */
interface ISectionDataSource {
    suspend fun loadSections(channel: LocalChannelItemModel): List<LocalSection>
}

/** Loads a play's cover into a card. */
interface IContentImageLoader {
    fun loadCover(view: ImageView, url: String?)
}

/** How a content store draws its tabs. */
interface IContentUIStyle {
    /** The title view of tab [index]; an IPagerTitleView one follows the pager's scrolling. */
    fun createTabView(context: Context, index: Int, channel: LocalChannelItemModel): View

    /** Called when tab [index] is tapped, before the pager moves to it. */
    fun onTabClick(view: View, index: Int, channel: LocalChannelItemModel) {}

    /** Adds the style's own event blocks, for views whose event block asks for the default. */
    fun onEvent(manager: EventBlockManager) {}
}
