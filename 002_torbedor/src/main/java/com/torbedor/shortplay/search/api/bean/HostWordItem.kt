package com.torbedor.shortplay.search.api.bean

import com.google.gson.annotations.SerializedName

/** A hot search word the search bar shows. */
data class HostWordItem(
    @SerializedName("keyword") val keyword: String? = null,
)
