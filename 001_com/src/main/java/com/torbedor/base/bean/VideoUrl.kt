package com.torbedor.base.bean

/** A fresh play URL of an episode, with the time it expires (epoch s). */
data class VideoUrl(val vid: String?, val url: String?, val expireTime: Long = 0)
