/*
 * Connects the KsAdSDK to the ad framework through ISDKProvider. Each getter chooses a fetcher
 * class from the request's FetcherLoadParam or from a mix type string, while init and isSdkHasInit
 * delegate to KSSDKInit. The provider keeps no state of its own; the only shared state is
 * KSSDKInit's init flag. Several getters return null when no case matches, but
 * getRewardVideoFetcher and getSelfRenderFetcher never do. getMixtureRenderFetcher routes through
 * getTemplateRenderFetcher and getSelfRenderFetcher, so any change to those two also changes it.
 */
package com.cy.sdk.ks.provider

import android.content.Context
import com.cy.common.base.constant.RewardVideoType
import com.cy.common.base.constant.SDK
import com.cy.common.base.constant.SplashAdType
import com.cy.common.base.constant.adtype.KSType
import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.creative.reward.IRewardEntity
import com.cy.common.base.creative.selfrender.ISelfRenderEntity
import com.cy.common.base.creative.templaterender.ITemplateRenderEntity
import com.cy.common.base.init.CYInitConfig
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.common.base.load.fetcher.IAdFetcher
import com.cy.common.base.sdk.ISDKProvider
import com.cy.library.autowired.api.Implementation
import com.cy.library.logger.ADLog
import com.cy.sdk.ks.fetcher.KSDrawFeedFetcher
import com.cy.sdk.ks.fetcher.KSSelfRenderFetcher
import com.cy.sdk.ks.fetcher.KSSplashFetcher
import com.cy.sdk.ks.fetcher.rewardvideo.KSFullScreenVideoAdFetcher
import com.cy.sdk.ks.fetcher.rewardvideo.KSRewardInterstitialFetcher
import com.cy.sdk.ks.fetcher.rewardvideo.KSRewardRenderFetcher
import com.cy.sdk.ks.fetcher.rewardvideo.KSRewardVideoFetcher
import com.cy.sdk.ks.init.KSSDKInit
import com.kwad.sdk.api.KsAdSDK

@Implementation
class KSProvider : ISDKProvider{

    companion object {
        const val TAG = "KSProvider"
    }

    init {
        ADLog.i(TAG,"init")
    }

    /**
     * Maps the secondary ad type onto one fetcher each; note that Interstitial uses the reward
     * interstitial fetcher and Feed_Template uses the draw feed fetcher. Any other value gives
     * null, which is logged together with the request's type string.
     */
    override fun getMixedAdFetcher(loadParam: FetcherLoadParam): IAdFetcher<MutableList<IAdEntity>>? {
        val sdkFetcher = when (loadParam.adSecondType) {
            KSType.Splash -> KSSplashFetcher(loadParam)

            KSType.Feed -> KSSelfRenderFetcher(loadParam)

            KSType.Feed_Template -> KSDrawFeedFetcher(loadParam)
            KSType.Interstitial -> KSRewardInterstitialFetcher(loadParam)
            KSType.RewardVideo_Full -> KSFullScreenVideoAdFetcher(loadParam)
            KSType.RewardVideo -> KSRewardVideoFetcher(loadParam)
            else -> null
        }
        ADLog.i(TAG,"getMixedAdFetcher:"+sdkFetcher+", "+loadParam.adTypeString())
        return sdkFetcher
    }

    /**
     * The checks run in order, so a middle-screen ad type gets the splash fetcher even when the
     * request is also marked as template render.
     */
    override fun getMixtureRenderFetcher(loadParam: FetcherLoadParam): IAdFetcher<MutableList<IAdEntity>>? {
        return when{
            //中插
            SplashAdType.isMiddleScreen(loadParam.adType) -> {
                KSSplashFetcher(loadParam)
            }
            // A template render request yields null unless it is also draw native, because
            // getTemplateRenderFetcher has no other case.
            loadParam.isTemplateRenderAd -> {
                getTemplateRenderFetcher(loadParam)
            }
            else -> {
                getSelfRenderFetcher(loadParam)
            }
        }
    }

    /**
     * Never returns null: a mixAdType that matches none of the three checks falls through to
     * KSRewardVideoFetcher. The insert check runs first, so a type that matches several checks
     * gets the interstitial fetcher.
     */
    override fun getRewardVideoFetcher(
        mixAdType: String?,
        loadParam: FetcherLoadParam
    ): IAdFetcher<MutableList<IRewardEntity>> {
        return when{
            RewardVideoType.isInsertType(mixAdType) ->{
                KSRewardInterstitialFetcher(loadParam)
            }
            RewardVideoType.isFullScreenVideo(mixAdType) ->{
                KSFullScreenVideoAdFetcher(loadParam)
            }
            RewardVideoType.isSelfRenderType(mixAdType) ->{
                KSRewardRenderFetcher(loadParam)
            }
            else -> {
                KSRewardVideoFetcher(loadParam)
            }
        }
    }

    override fun requestErrorCodes(): Set<String>? {
        // This is a one-element set, built afresh on every call.
        return setOf("10020")
    }

    /**
     * KSSDKInit also receives this name as its source, using it to look up the app id and to tag
     * failure reports.
     */
    override fun getSDKName(): String {
        return SDK.KS.source
    }

    override fun getSDKVersion(): String {
        return KsAdSDK.getSDKVersion()
    }

    override fun getSelfRenderFetcher(loadParam: FetcherLoadParam): IAdFetcher<MutableList<ISelfRenderEntity>>? {
        return KSSelfRenderFetcher(loadParam)
    }

    override fun getSplashFetcher(loadParam: FetcherLoadParam): IAdFetcher<MutableList<IAdEntity>>?{
        // Splash, self-render, rewarded video and full-screen video are tested in that order, and
        // an ad type that matches none of them gets null.
        return when{
            //开屏
            SplashAdType.isSplash(loadParam.adType) -> {
                KSSplashFetcher(loadParam)
            }
            SplashAdType.isSelfRender(loadParam.adType) -> {
                KSSelfRenderFetcher(loadParam)
            }
            SplashAdType.isRewardedVideo(loadParam.adType) -> {
                KSRewardVideoFetcher(loadParam)
            }
            SplashAdType.isFullScreenVideo(loadParam.adType) -> {
                KSFullScreenVideoAdFetcher(loadParam)
            }
            else -> {
                null
            }
        }
    }

    override fun getTemplateRenderFetcher(loadParam: FetcherLoadParam): IAdFetcher<MutableList<ITemplateRenderEntity>>? {

        return when{
            // Only draw native requests get a fetcher; every other template render request gets
            // null.
            loadParam.isDrawNative -> {
                KSDrawFeedFetcher(loadParam)
            }
            else -> {
                null
            }
        }
    }

    override fun init(context: Context, initConfig: CYInitConfig, delay: Boolean) {
        // Passing getSDKName as the source makes the app info lookup and failure reports use the
        // same key this provider reports as its name.
        KSSDKInit.init(getSDKName(),context, initConfig, delay)
    }

    override fun isSdkHasInit(): Boolean {
        // Becomes true once KSSDKInit has called start, not necessarily once the SDK has reported
        // success.
        return KSSDKInit.isSdkInit()
    }


}
