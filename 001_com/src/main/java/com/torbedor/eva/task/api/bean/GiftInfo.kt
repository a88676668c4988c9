package com.torbedor.eva.task.api.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A reward of a task: its kind and amount. */
@Parcelize
data class GiftInfo(
    var gift_type: String? = null,
    var gift_amount: Int = 0,
) : Parcelable {
    val amount: Int get() = gift_amount
}
