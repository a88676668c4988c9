package com.torbedor.eva.task.api.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A task's gift. */
@Parcelize
data class GiftInfo(var amount: String? = null) : Parcelable
