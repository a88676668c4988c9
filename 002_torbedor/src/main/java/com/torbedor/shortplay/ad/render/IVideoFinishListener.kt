package com.torbedor.shortplay.ad.render

/** A rendered ad's video played to its end. */
interface IVideoFinishListener {
    fun onVideoFinish()
}
