package com.torbedor.app.shortvideo.init.vod

import android.app.Application
import com.torbedor.utils.LOG

/** The settings the video-on-demand player is started with. */
object VodSDK {
    var appId: String? = null
        private set
    var licenseUri: String? = null
        private set

    fun init(app: Application, appId: String, appName: String, channel: String, version: String, region: String, licenseUri: String) {
        this.appId = appId
        this.licenseUri = licenseUri
        LOG.D("VodSDK", "init $appName channel=$channel version=$version region=$region")
    }
}
