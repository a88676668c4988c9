/*
 * Initializer that starts VodSDK when onInit runs, passing the Application, a fixed app key, app
 * name, region and an assets license path.
 */
package com.torbedor.app.shortvideo.init.vod

import android.app.Application
import com.torbedor.app.host.api.host
import com.torbedor.app.shortvideo.init.Initializer

object VodInit : Initializer() {

    override fun onInit(app: Application) {
        val appKey = "YOUR_VOD_APP_ID"
        // Channel id and version code are read from host() each time onInit runs.
        val host = host()
        VodSDK.init(
            app,
            appKey,
            "app_shortplay_xianying",
            host.channelId,
            host.versionCode.toString(),
            "china",
            "assets:///license2/l-1001633794-ch-vod-a-665176.lic",
        )
    }

}
