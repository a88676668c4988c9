/*
 * Adapts a Baidu portrait feed video ad to the shared self-render ad model. getVideoView lazily
 * builds a FeedPortraitVideoView and caches it in the inherited videoView. resumeVideoPlay then
 * wires that view's playback callbacks to an IVideoAdListener and starts playback, and it does
 * nothing if no such view was built first. Clicks arrive through portraitVideoAdClick, which
 * notifies the interaction listener each time but uploads click material only once.
 */
package com.cy.sdk.baidu.entity

import android.content.Context
import android.view.View
import com.baidu.mobads.sdk.api.FeedPortraitVideoView
import com.baidu.mobads.sdk.api.IFeedPortraitListener
import com.baidu.mobads.sdk.api.NativeResponse
import com.cy.common.base.adupload.ThirdAdUpload
import com.cy.common.base.creative.reward.IVideoAdListener
import com.cy.common.base.creative.selfrender.ISelfRenderEntity
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.library.logger.ADLog
import com.cy.sdk.baidu.addata.BDFeedAdData

/**
 * 基于 BaiduSelfRenderAd 的竖版视频广告子类
 */
class BaiduPortraitVideoAd(
    ad: NativeResponse,
    loadParam: FetcherLoadParam,
) : BaiduSelfRenderAd(ad, loadParam) {

    var hasShow = false
    /**
     * False until the first portraitVideoAdClick, which is the only call that uploads click
     * material.
     */
    var hasClick = false

    override fun getVideoView(context: Context?): View? {
        // Built once; later calls return the cached view and ignore the context passed in.
        if (videoView == null) {
            videoView = FeedPortraitVideoView(context)
            (videoView as FeedPortraitVideoView).apply {
                // 设置视频是否静音播放
                setVideoMute(soundMute)
                //true表示只能点击视频时可以跳落地页，false，位于视频外边的蒙层和视频都可以跳落地页
                setCanClickVideo(true)
                // 设置是否显示进度条，默认显示
                setShowProgress(true)
            }
        }
        return videoView
    }

    /**
     * 竖版视频广告点击事件，针对百度竖版视频广告有独立的点击事件
     */
    fun portraitVideoAdClick() {
        clickEvent()
        // The listener hears every click, unlike the upload below.
        mInteractionListener?.apply {
            // 没有 nativeAdView 实例，传 null
            onAdClick(null, this@BaiduPortraitVideoAd)
        }
        // Only the first click is uploaded. A click can arrive before any exposure, so the
        // material info is built here if missing.
        if (!hasClick) {
            if (adMaterialInfo == null) {
                adMaterialInfo = BDFeedAdData(ad, this)
            }
            ADLog.i("ad_test", "BaiduPortraitVideoAd#portraitVideoAdClick:${adMaterialInfo?.toLogString()}")
            ThirdAdUpload.uploadClickAdInfo(adMaterialInfo)
        }
        // Set after the check, so the first call uploads and every later call skips it.
        hasClick = true
    }

    /**
     * 设置竖版视频的播放监听并开始播放
     *
     * @param videoListener
     */
    override fun resumeVideoPlay(videoListener: IVideoAdListener<in ISelfRenderEntity>?) {
        ((videoView as? FeedPortraitVideoView))?.apply {

            // Registered before setAdData and play(), and each call replaces the previous
            // listener.
            setFeedPortraitListener(object : IFeedPortraitListener {
                // Pause button taps are only logged, not forwarded.
                override fun pauseBtnClick() {
                    ADLog.i(TAG, "BaiduPortraitVideoAd#autoPlayVideo   pauseBtnClick")
                }

                override fun playCompletion() {
                    ADLog.i(TAG, "BaiduPortraitVideoAd#autoPlayVideo   playCompletion")
                    videoListener?.onVideoAdComplete(this@BaiduPortraitVideoAd)
                }

                override fun playError() {
                    ADLog.i(TAG, "BaiduPortraitVideoAd#autoPlayVideo   playError")
                    // The callback carries no details, so a fixed code -1 and message are
                    // reported.
                    videoListener?.onVideoError(-1, "play error")
                }

                override fun playPause() {
                    ADLog.i(TAG, "BaiduPortraitVideoAd#autoPlayVideo   playPause")
                    videoListener?.onVideoAdPaused(this@BaiduPortraitVideoAd)
                }

                override fun playRenderingStart() {
                    ADLog.i(TAG, "BaiduPortraitVideoAd#autoPlayVideo   playRenderingStart")
                    videoListener?.onVideoAdStartPlay(this@BaiduPortraitVideoAd)
                }

                override fun playResume() {
                    ADLog.i(TAG, "BaiduPortraitVideoAd#autoPlayVideo   playResume")
                    videoListener?.onVideoAdContinuePlay(this@BaiduPortraitVideoAd)
                }
            })
            setAdData(ad)
            ADLog.i(TAG, "BaiduPortraitVideoAd#autoPlayVideo   setVideoMute:$soundMute")
            // Mute is reapplied from the current soundMute on each call, so a change made after
            // the view was built still takes effect.
            setVideoMute(soundMute)
            play()
        }
    }
}
