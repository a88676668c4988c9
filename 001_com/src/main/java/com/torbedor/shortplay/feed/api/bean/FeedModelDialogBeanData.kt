package com.torbedor.shortplay.feed.api.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

/** The products a pay popup offers. */
@Parcelize
data class FeedModelDialogBean(
    var item_list: List<FeedModeItemBean>? = null,
) : Parcelable, Serializable
