/*
 * Starts the Volcengine player kit: init packs the app id, name, channel, version, region and
 * license URI into an AppInfo, passes it with the application to VolcPlayerInit, then logs.
 */
package com.torbedor.app.shortvideo.init.vod

import android.app.Application
import com.bytedance.playerkit.player.volcengine.VolcPlayerInit
import com.torbedor.utils.LOG

/** Hands the app's identity and VOD license to the player kit. */
object VodSDK {
    private const val TAG = "VodSDK"

    fun init(
        app: Application,
        appId: String,
        appName: String,
        channel: String,
        version: String,
        region: String,
        licenseUri: String,
    ) {
        VolcPlayerInit.init(app, VolcPlayerInit.AppInfo(appId, appName, channel, version, region, licenseUri))
        LOG.D(TAG, "player kit ready: $appName $version ($channel, $region)")
    }
}
