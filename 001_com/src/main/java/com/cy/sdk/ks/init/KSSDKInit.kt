/*
 * Starts the KsAdSDK ad SDK for a given source, either on the calling thread or by handing the
 * work to IOThreadPool. init picks the thread and doInit does the work. doInit looks up the app id
 * through the strategy manager, builds an SdkConfig with a privacy controller, then calls
 * KsAdSDK.init followed by KsAdSDK.start and sets the shared init flag. That flag both stops
 * doInit from running twice and is what isSdkInit reports.
 */
package com.cy.sdk.ks.init

import android.content.Context
import android.location.Location
import com.cy.common.base.constant.Error
import com.cy.common.base.factory.CoreFactory
import com.cy.common.base.init.CYInitConfig
import com.cy.common.base.tech.bean.SDKInitFailTechTrace
import com.cy.common.base.util.IOThreadPool
import com.cy.library.logger.ADLog
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsCustomController
import com.kwad.sdk.api.KsInitCallback
import com.kwad.sdk.api.SdkConfig

class KSSDKInit {

    companion object{
        const val TAG = "sdk_init_kuaishou"

        fun init(
            source:String,
            ctx: Context?,
            initConfig: CYInitConfig,
            delay:Boolean
        ) {
            // The IOThreadPool path is taken only when initOptSwitch is on and either isFirstBoot
            // or delay is true. For example, initOptSwitch true with isFirstBoot false and delay
            // false runs doInit directly on the caller's thread.
            if (initConfig.initOptSwitch && (initConfig.isFirstBoot||delay)) {
                // With a zero delay, the only difference from the else branch is that doInit runs
                // through IOThreadPool instead of on the caller's thread.
                IOThreadPool.postDelay({
                    ADLog.i(TAG, "IOThreadPool  delayInitTime:\$0")
                    doInit(source,ctx, initConfig)
                }, 0)
            } else {
                ADLog.i(TAG, "init normal  ")
                doInit(source,ctx, initConfig)
            }
        }

        /**
         * JvmField exposes this flag to Java as a plain static field. It is set only at the end of
         * doInit and is never reset here.
         */
        @JvmField
        var init = false

        fun isSdkInit(): Boolean {
            return init
        }

        private fun doInit(
            source: String,
            ctx: Context?,
            initConfig: CYInitConfig) {
            if(!init) {
                ADLog.i(TAG, "init start  ")
                // The double-bang throws if there is no strategy manager. If there is no app info
                // for source, appId is null and that null is still passed to the builder.
                val sdkAppInfo =
                    CoreFactory.getStrategyManager()!!.getSDKAppInfo(source)
                val appId = sdkAppInfo?.appId
                ADLog.i(TAG, "app id=$appId")
                KsAdSDK.init(
                    ctx, SdkConfig.Builder()
                        .appId(appId)
                        .showNotification(true)
                        .debug(initConfig.debug)
                        .setInitCallback(object : KsInitCallback {
                            override fun onFail(code: Int, msg: String?) {
                                ADLog.e(TAG, "init fail,code=$code,msg=$msg")
                                // The failure is logged and reported with the SDK code turned into
                                // a string. Nothing here clears init, so a later call does not
                                // retry.
                                SDKInitFailTechTrace.report(source ,Error.create(code.toString(), msg))
                            }

                            override fun onSuccess() {
                                ADLog.i(TAG, "init success. ")
                            }
                        })
                        .customController(object : KsCustomController() {
                            override fun canReadLocation(): Boolean {
                                return false
                            }

                            override fun canUseMacAddress(): Boolean {
                                return false
                            }

                            override fun canUsePhoneState(): Boolean {
                                // Phone state and OAID access follow the host's privacy consent; a
                                // null cyCustomController counts as no consent.
                                return initConfig.cyCustomController?.isAgreePrivacy ?: false
                            }

                            override fun canUseStoragePermission(): Boolean {
                                return false
                            }

                            override fun canUseOaid(): Boolean {
                                return initConfig.cyCustomController?.isAgreePrivacy ?: false
                            }

                            override fun getMacAddress(): String {
                                return ""
                            }

                            override fun getImei(): String {
                                return ""
                            }

                            override fun getImeis(): Array<String>? {
                                return null
                            }

                            override fun getAndroidId(): String {
                                return ""
                            }

                            override fun getOaid(): String? {
                                // Returns an empty string when either the controller or its oaid
                                // is null.
                                return initConfig.cyCustomController?.oaid ?: ""
                            }

                            override fun getLocation(): Location? {
                                return null
                            }

                            override fun canReadInstalledPackages(): Boolean {
                                return false
                            }

                            override fun getInstalledPackages(): MutableList<String>? {
                                return null
                            }
                        }).build()
                )
                KsAdSDK.start()
                // Set once start returns, whatever the init callback later reports.
                init = true
                    ADLog.i(TAG, "init end  ")
            }

        }


    }

}
