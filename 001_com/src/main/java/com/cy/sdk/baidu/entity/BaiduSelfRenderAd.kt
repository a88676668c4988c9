/*
 * Adapts a Baidu NativeResponse to the shared self-render ad entity. Most getters pass Baidu
 * fields straight through, while getImageMode and getCreativeText derive the layout mode and the
 * button text. registerViewForInteractionReal hands the container and views to Baidu with a
 * listener that uploads show and click info once per listener and forwards every event to the
 * caller. It then attaches video callbacks only when the ad is a video. Video, shake and container
 * views are created lazily and cached in inherited fields, and bidding outcomes are reported back
 * through biddingSuccess or biddingFail.
 */
package com.cy.sdk.baidu.entity

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.baidu.mobads.sdk.api.INativeVideoListener
import com.baidu.mobads.sdk.api.NativeResponse
import com.baidu.mobads.sdk.api.XNativeView
import com.cy.common.base.adupload.ThirdAdUpload
import com.cy.common.base.bean.FunBoolResult
import com.cy.common.base.constant.SDK
import com.cy.common.base.context.SDKContext
import com.cy.common.base.creative.AppInfo
import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.creative.reward.IVideoAdListener
import com.cy.common.base.creative.selfrender.BaseSelfRenderEntity
import com.cy.common.base.creative.selfrender.ISelfRenderEntity
import com.cy.common.base.creative.selfrender.ISelfRenderInteractionListener
import com.cy.common.base.event.EventMsg
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.common.base.tech.TechEventManager
import com.cy.common.base.util.AdLogoUtil
import com.cy.library.logger.ADLog
import com.cy.library.util.CYUtil
import com.cy.sdk.baidu.addata.BDFeedAdData
import com.cy.sdk.baidu.container.BDSelfRenderContainer

import java.util.LinkedHashMap

/**
 * 功能描述：百度信息流自渲染广告
 */
open class BaiduSelfRenderAd(val ad: NativeResponse, loadParam: FetcherLoadParam) : BaseSelfRenderEntity(loadParam) {
    /**
     * Set on each registerViewForInteractionReal call and cleared in onDestroy.
     */
    var mInteractionListener: ISelfRenderInteractionListener? = null
    /**
     * Wrapper around Baidu's shake view; it is what getShakeView returns and is hidden when the
     * shake view's callback fires.
     */
    private var mShakeViewParent : LinearLayout? = null

    override fun getAdSourceFromSdk(): String {
        return ad.brandName
    }

    override fun getIconUrl(): String? {
        return ad.iconUrl
    }

    override fun getTitle(): String? {
        return ad.title
    }

    override fun getDesc(): String? {
        return ad.desc
    }

    override fun getImageUrl(): String? {
        return ad.imageUrl
    }

    override fun getImageUrlList(): List<String>? {
        return ad.multiPicUrls
    }

    override fun getAdLogo(): Int {
        return AdLogoUtil.baiduLogo()
    }

    private fun isVideo() : Boolean {
        return NativeResponse.MaterialType.VIDEO.value == ad.adMaterialType
    }

    override fun getImageMode(): Int {
        // Portrait only when height is strictly greater than width, so a 300x300 square counts as
        // landscape.
        val isPortrait = ad.mainPicHeight > ad.mainPicWidth
        ADLog.i(TAG, "mainPicHeight:${ad.mainPicHeight}, mainPicWidth:${ad.mainPicWidth}")
        var imageMode = 0
        // Example: a 720x1280 video gives IMAGE_MODE_VIDEO_VERTICAL, and a 1280x720 image gives
        // IMAGE_MODE_LARGE.
        if (isVideo()) {
            imageMode = if (isPortrait) {
                IMAGE_MODE_VIDEO_VERTICAL
            } else {
                IMAGE_MODE_VIDEO
            }
        } else {
            imageMode = if (isPortrait) {
                IMAGE_MODE_VERTICAL_IMG
            } else {
                IMAGE_MODE_LARGE
            }
        }
        return imageMode;
    }

    override fun isDownLoadAd(): Boolean {
        return ad.isNeedDownloadApp;
    }

    override fun getCreativeText(): String {
        // This verbose dump is written only when SDKContext.isDebug() is true; it does not affect
        // the returned text.
        if (SDKContext.isDebug()) {
            ADLog.e("BaiduBannerAd", "\n========百度广告按钮文案=========\n" + "广告标题" + ad.getTitle()
                    + "\n" + "是否是下载类 （isDownloadApp）: " + ad.isNeedDownloadApp
                    + "\n" + "按钮文案 :" + (if (!ad.isNeedDownloadApp) "查看详情" else "下载按钮状态 status :" + ad.getDownloadStatus())
                    + "\n" + "在下按钮状态 status (0,100) 下载中"
                    + "\n" + "在下按钮状态 status (101)   点击安装"
                    + "\n" + "在下按钮状态 status (102)   继续下载"
                    + "\n" + "在下按钮状态 status (103)   点击启动"
                    + "\n" + "在下按钮状态 status (104)   重新下载"
                    + "\n" + "在下按钮状态 status (其他)   点击下载"
                    + "\n" + "===============================")
        }
        // Ads that are not downloads always get 查看详情. For download ads, 0..100 is read as
        // progress, so status 45 gives 下载中; 101 to 104 map one to one; any other value, including
        // negatives, gives 点击下载.
        return if (ad.isNeedDownloadApp) {
            when(ad.downloadStatus) {
                in 0..100 -> "下载中"
                101 -> "点击安装"
                102 -> "继续下载"
                103 -> "打开应用"
                104 -> "重新下载"
                else -> "点击下载"
            }
        } else {
            "查看详情"
        }
    }

    override fun registerViewForInteractionReal(activity: Activity, container: ViewGroup, clickViews: List<View>, creativeViewList: List<View>?,
                                                listener: ISelfRenderInteractionListener?, videoListener: IVideoAdListener<ISelfRenderEntity>?) {
        mInteractionListener = listener
        // A new Baidu listener is built on every registration, so its once-only upload flags start
        // fresh each time views are registered.
        ad.registerViewForInteraction(container, clickViews, creativeViewList, getNativeADEventListener(container, listener))
        // Video callbacks are wired only for video ads; image ads skip playback setup entirely.
        if (isVideoAd()) {//视频资源视频播放回调处理
            resumeVideoPlay(videoListener)
        }
    }

    override fun resumeVideoPlay(videoListener: IVideoAdListener<ISelfRenderEntity>?) {
        // Does nothing unless getVideoView has already created videoView as an XNativeView, so
        // that call must come before registration for playback events to reach videoListener.
        if (videoView is XNativeView) {
            (videoView as XNativeView).setNativeVideoListener(object : INativeVideoListener {
                override fun onCompletion() {
                    videoListener?.onVideoAdComplete(this@BaiduSelfRenderAd)
                }

                override fun onError() {
                    // Baidu gives no detail here, so the error is reported with code -1 and a
                    // message built from the SDK source name.
                    videoListener?.onVideoError(-1, "${SDK.BD.source} play video error!")
                }

                override fun onRenderingStart() {
                    videoListener?.onVideoAdStartPlay(this@BaiduSelfRenderAd)
                }

                override fun onPause() {
                    videoListener?.onVideoAdPaused(this@BaiduSelfRenderAd)
                }

                override fun onResume() {
                    videoListener?.onVideoAdContinuePlay(this@BaiduSelfRenderAd)
                }
            })
            (videoView as XNativeView).let {
                // The listener is attached before the item is set and render() is called.
                it.setNativeItem(ad)
                it.render()
            }
        }
    }

    private fun getNativeADEventListener(container: ViewGroup, listener: ISelfRenderInteractionListener?) : NativeResponse.AdInteractionListener {
        return object : NativeResponse.AdInteractionListener {

            /**
             * These flags belong to this listener instance. They limit the upload to once, while
             * exposeEvent, clickEvent and the outer listener still run on every callback.
             */
            var hasShow : Boolean = false
            var hasClick : Boolean = false

            override fun onADExposed() {
                ADLog.i(TAG, "BaiduSelfRenderAd#getNativeADEventListener   onADExposed")
                if (!hasShow) {
                    // Material info is built at first exposure; onAdClick reuses it, or builds it
                    // itself if a click arrives before any exposure.
                    adMaterialInfo = BDFeedAdData(ad, this@BaiduSelfRenderAd)
                    ADLog.i("ad_test", "BaiduSelfRenderAd#getNativeADEventListener_onADExposed:${adMaterialInfo?.toLogString()}")
                    ThirdAdUpload.uploadShowAdInfo(adMaterialInfo)
                    hasShow = true
                }
                // Runs on every exposure callback, not only the first.
                exposeEvent()
                listener?.onAdShow(this@BaiduSelfRenderAd)
            }

            override fun onAdUnionClick() {
                ADLog.i(TAG, "BaiduSelfRenderAd#getNativeADEventListener   onAdUnionClick")
            }

            override fun onAdClick() {
                ADLog.i(TAG, "BaiduSelfRenderAd#getNativeADEventListener   onAdClick")
                if (!hasClick) {
                    if (adMaterialInfo == null) {
                        adMaterialInfo = BDFeedAdData(ad, this@BaiduSelfRenderAd)
                    }
                    ADLog.i("ad_test", "BaiduSelfRenderAd#getNativeADEventListener_onAdClick:${adMaterialInfo?.toLogString()}")
                    ThirdAdUpload.uploadClickAdInfo(adMaterialInfo)
                    hasClick = true
                }
                // Like exposure, the click event and the outer listener fire on every click even
                // after the upload has been done.
                clickEvent()
                listener?.onAdClick(container, this@BaiduSelfRenderAd)
            }

            override fun onADExposureFailed(reason: Int) {
                // An exposure failure is only logged as a tech event with Baidu's reason code; the
                // outer interaction listener is not told.
                TechEventManager.reportByPos(exposePos, "expose_fail",
                    EventMsg("TAG" to TAG, "ad" to this@BaiduSelfRenderAd.toString(), "reason" to reason.toString()).toString())
            }

            override fun onADStatusChanged() {}
        }
    }

    override fun isInvalidBySelf(): FunBoolResult {
        //百度原生广告是否有效判断
        if (!ad.isAdAvailable(loadParam.context)) {
            return FunBoolResult(true, "baidu ad is invalid")
        }
        return super.isInvalidBySelf()
    }

    override fun getSDKViewGroup(context: Context): ViewGroup {
        // Built once and cached, so later calls return the same container whatever context they
        // pass.
        if (sdkViewGroup == null) {
            sdkViewGroup = BDSelfRenderContainer(this, context)
        }
        return sdkViewGroup!!
    }

    override fun getVideoView(context: Context?): View? {
        if (videoView == null) {
            // The mute state is applied only when the view is created; later changes to soundMute
            // are not pushed to an existing view.
            videoView = XNativeView(context)
            (videoView as XNativeView).setVideoMute(soundMute)
        }
        return videoView
    }

    override fun getShakeView(context: Context, width: Int, height: Int): View? {
        if (shakeView == null) {
            // The callback given to Baidu hides the whole wrapper, not just the shake view. If
            // Baidu returns null, shakeView stays null and the next call tries again.
            shakeView = ad.renderShakeView(width, height) {
                mShakeViewParent?.visibility = View.GONE
            }
            // The wrapper is rebuilt only alongside a new shake view, so repeated calls return the
            // same wrapper.
            mShakeViewParent = getShakeViewWithParent(context, shakeView)
        }
        if (shakeView != null) {
            ADLog.d(TAG, "PosInsertPage 百度自渲染 支持摇一摇 : $requestPos , $adSource, $codeId")
        } else {
            ADLog.d(TAG, "PosInsertPage 百度自渲染 不支持摇一摇 : $requestPos , $adSource, $codeId")
        }
        return mShakeViewParent
    }

    private fun getShakeViewWithParent(context: Context?, shakeView: View?) : LinearLayout? {
        context?.let {
            shakeView?.let {
                //创建一个线性布局，作为摇一摇 父容器
                val parent = LinearLayout(context)
                parent.gravity = Gravity.CENTER
                // The wrapper centres the shake view on a translucent black backing, with a fixed
                // height of 150dp and a width that wraps its content.
                parent.setBackgroundColor(Color.parseColor("#80000000"))
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CYUtil.dp2px(context, 150))
                val oldParent = it.parent
                // A View can have only one parent, and addView throws IllegalStateException if it
                // already has one, so the view is first detached from any earlier parent.
                if (oldParent is ViewGroup) {
                    oldParent.removeView(shakeView)
                }
                parent.addView(it, layoutParams)
                return parent
            }
        }
        // Returns null when either the context or the shake view is null, which leaves
        // getShakeView returning null.
        return null
    }

    override fun getHeight(): Int {
        return ad.mainPicHeight
    }

    override fun getWidth(): Int {
        return ad.mainPicWidth
    }

    override fun onDestroy() {
        // Base cleanup runs first, then the listener reference is dropped.
        super.onDestroy()
        mInteractionListener = null
    }

    /**
     * 将信息返回给百度SDK
     */
    override fun returnBiddingResultAtLoss(winAd: IAdEntity) {
        val hashMap = LinkedHashMap<String, Any>()
        // The loss is reported to Baidu with the fixed reason string "203".
        hashMap["reason"] = "203"
        ad.biddingFail(hashMap, null)
    }

    override fun returnBiddingResultAtWin(nextMaxPrice: Double) {
        //传入的是第二出价
        val hashMap = LinkedHashMap<String, Any>()
        // The price is sent as Double.toString, so 12.5 becomes "12.5" and 12.0 becomes "12.0".
        hashMap["ecpm"] = nextMaxPrice.toString()
        ad.biddingSuccess(hashMap, null)
    }

    private fun getAppInfoByBD(info: NativeResponse?): AppInfo?{
        // A null response yields null. Otherwise the fields are copied straight from the Baidu
        // response, with the brand name used as the app name.
        info?.let {
            val appInfo = AppInfo()
            appInfo.setAppName(it.brandName)
            appInfo.setVersionName(info.appVersion)
            appInfo.setPackageSizeBytes(info.appSize)
            appInfo.setAuthorName(info.getPublisher())
            appInfo.setPermissionsUrl(info.appPermissionLink)
            appInfo.setPrivacyAgreement(info.appPrivacyLink)
            appInfo.setFunctionDescUrl(info.appFunctionLink)
            return appInfo
        }
        return null
    }

    override fun getAppInfo(): AppInfo? {
        return getAppInfoByBD(ad)
    }
}
