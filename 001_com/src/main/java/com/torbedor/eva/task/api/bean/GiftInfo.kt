package com.torbedor.eva.task.api.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A reward of a task: its amount (coins, episodes or VIP minutes, by the task), as the server sends it. */
@Parcelize
data class GiftInfo(
    var amount: String? = null,
) : Parcelable
