package com.torbedor.base.bean

/** A fresh play address of video [vid], good until [expireTime] (epoch seconds). */
data class VideoUrl(val vid: String? = null, val url: String? = null, val expireTime: Long = 0)
