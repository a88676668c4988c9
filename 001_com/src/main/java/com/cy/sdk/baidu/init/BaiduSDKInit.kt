/*
 * Starts the Baidu ad SDK, either right away or deferred through UIHandler.idleHandler when the
 * config marks a first boot. init only picks the timing. doInit does the work once, guarded by the
 * shared init flag: it looks up the app id for the given source, builds a BDAdConfig with a
 * listener that logs success or reports a tech-trace failure, and starts the SDK. It then switches
 * off the device-ID, location and app-list permissions and sets the flag that isSdkInit reads.
 */
package com.cy.sdk.baidu.init

import android.content.Context

import com.baidu.mobads.sdk.api.BDAdConfig
import com.baidu.mobads.sdk.api.MobadsPermissionSettings
import com.cy.common.base.constant.Error
import com.cy.common.base.factory.CoreFactory
import com.cy.common.base.init.CYInitConfig
import com.cy.common.base.tech.bean.SDKInitFailTechTrace
import com.cy.library.logger.ADLog
import com.cy.library.util.UIHandler

class BaiduSDKInit {

    companion object {
        const val TAG = "sdk_init_baidu"

        /**
         * Becomes true right after init() is called on the built config, whichever listener
         * callback fires, so a reported fail does not clear it.
         */
        @JvmField
        var init = false

        fun init(source: String, context: Context?, initConfig: CYInitConfig) {
            // On first boot the work is queued with UIHandler.idleHandler instead of running now;
            // otherwise doInit runs synchronously on the caller's thread.
            if (initConfig.isFirstBoot) {
                UIHandler.idleHandler {
                    ADLog.i(TAG, "idleHandler  ")
                    doInit(source, context, initConfig)
                }
            } else {
                ADLog.i(TAG, "init normal  ")
                doInit(source, context, initConfig)
            }
        }

        private fun doInit(source: String, ctx: Context?, initConfig: CYInitConfig) {
            if (!init) {

                ADLog.i(TAG, "init start  ")
                // The !! throws if no strategy manager exists; a source without app info gives a
                // null appId, which is passed to setAppsid as is.
                val appId = CoreFactory.getStrategyManager()!!.getSDKAppInfo(source)?.appId
                ADLog.i(TAG, "app id=$appId  ")

                BDAdConfig.Builder().setDebug(initConfig.debug)
                    .setAppsid(appId)
                    .setWXAppid(initConfig.cyCustomController?.wxAppId ?: "")
                    .putExtraParam("pk_change_rc", "false")
                    .setBDAdInitListener(object : BDAdConfig.BDAdInitListener {
                        override fun success() {
                            ADLog.i(TAG, "init  success ")
                        }

                        // Failure is reported under the same source used for the app-id lookup.
                        override fun fail() {
                            ADLog.e(TAG, "init  fail ")
                            //report init exception
                            SDKInitFailTechTrace.report(
                                source,
                                Error.Init.SDKInitError
                            )
                        }
                    })
                    .build(ctx)
                    .init()

                //关闭权限
                MobadsPermissionSettings.setPermissionReadDeviceID(false)
                MobadsPermissionSettings.setPermissionLocation(false)
                MobadsPermissionSettings.setPermissionAppList(false)
                init = true
                ADLog.i(TAG, "init end  ")
            }
        }

        fun isSdkInit(): Boolean {
            return init
        }
    }
}
