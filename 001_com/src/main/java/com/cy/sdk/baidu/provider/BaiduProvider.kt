/*
 * Plugs the Baidu SDK into the ad framework through ISDKProvider. It reports the SDK's name and
 * version, hands initialization and the init state to BaiduSDKInit, and maps each load request to
 * a Baidu fetcher. The fetcher getters read loadParam.adType, adSecondType or isTemplateRenderAd,
 * or the mixAdType string. Each call builds a new fetcher, or returns null where no Baidu fetcher
 * is chosen.
 */
package com.cy.sdk.baidu.provider

import android.content.Context

import com.baidu.mobads.sdk.api.AdSettings
import com.cy.common.base.constant.RewardVideoType
import com.cy.common.base.constant.SDK
import com.cy.common.base.constant.SplashAdType
import com.cy.common.base.constant.adtype.BDType
import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.creative.reward.IRewardEntity
import com.cy.common.base.creative.selfrender.ISelfRenderEntity
import com.cy.common.base.creative.templaterender.ITemplateRenderEntity
import com.cy.common.base.init.CYInitConfig
import com.cy.common.base.load.fetcher.BaseFetcher
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.common.base.load.fetcher.IAdFetcher
import com.cy.common.base.sdk.ISDKProvider
import com.cy.library.autowired.api.Implementation
import com.cy.library.logger.ADLog
import com.cy.sdk.baidu.fetcher.BaiduSelfRenderFetcher
import com.cy.sdk.baidu.fetcher.BaiduSplashFetcher
import com.cy.sdk.baidu.fetcher.rewardvideo.BaiDuRewardVideoFetcher
import com.cy.sdk.baidu.fetcher.rewardvideo.BaiduRewardInterstitialFetcher
import com.cy.sdk.baidu.fetcher.rewardvideo.BaiduRewardRenderFetcher
import com.cy.sdk.baidu.init.BaiduSDKInit

@Implementation
class BaiduProvider : ISDKProvider {
   companion object {
       const val TAG ="BaiduProvider"
   }
    init {
        ADLog.i(TAG,"init")
    }
    /**
     * This name is also the source that init passes on, so it keys both the app-id lookup and
     * failure reports.
     */
    override fun getSDKName(): String {
        return SDK.BD.source
    }

    override fun getSDKVersion(): String {
        return AdSettings.getSDKVersion()
    }

    override fun isSdkHasInit(): Boolean {
        return BaiduSDKInit.isSdkInit()
    }

    override fun getSplashFetcher(loadParam: FetcherLoadParam): IAdFetcher<MutableList<IAdEntity>>? {
        // Checks run in order: splash, then self-render, then rewarded video. An adType matching
        // none of them yields null, so the caller gets no splash fetcher from Baidu.
        return if (SplashAdType.isSplash(loadParam.adType)) {
            BaiduSplashFetcher(loadParam)
        } else if (SplashAdType.isSelfRender(loadParam.adType)) {
            BaiduSelfRenderFetcher(loadParam)
        } else if (SplashAdType.isRewardedVideo(loadParam.adType)) {
            BaiDuRewardVideoFetcher(loadParam)
        } else {
            null
        }
    }

    /**
     * Whether init runs now or when the UI thread is idle is decided inside BaiduSDKInit from
     * initConfig.isFirstBoot.
     */
    override fun init(context: Context, initConfig: CYInitConfig, delay: Boolean) {
        BaiduSDKInit.init(getSDKName(), context, initConfig)
    }

    override fun getTemplateRenderFetcher(loadParam: FetcherLoadParam): IAdFetcher<MutableList<ITemplateRenderEntity>>? {
        return null
    }

    override fun getRewardVideoFetcher(
        mixAdType: String?,
        loadParam: FetcherLoadParam
    ): IAdFetcher<MutableList<IRewardEntity>>? {
        // An insert type gets the interstitial fetcher and a self-render type gets the render
        // fetcher. Any mixAdType matching neither check falls back to the plain reward video
        // fetcher, so this method never returns null.
        return if (RewardVideoType.isInsertType(mixAdType)) {
            BaiduRewardInterstitialFetcher(loadParam)
        } else if (RewardVideoType.isSelfRenderType(mixAdType)) {
            BaiduRewardRenderFetcher(loadParam)
        } else {
            BaiDuRewardVideoFetcher(loadParam)
        }
    }

    override fun getMixtureRenderFetcher(loadParam: FetcherLoadParam): IAdFetcher<MutableList<IAdEntity>>? {
        // Middle-screen requests reuse the splash fetcher. Otherwise, a template-render request
        // gets getTemplateRenderFetcher's result, which is null, and every other request gets a
        // self-render fetcher.
        return if (SplashAdType.isMiddleScreen(loadParam.adType)) {
            BaiduSplashFetcher(loadParam)
        } else if (loadParam.isTemplateRenderAd) {
            getTemplateRenderFetcher(loadParam)
        } else {
            getSelfRenderFetcher(loadParam)
        }
    }

    /**
     * Always builds a BaiduSelfRenderFetcher, whatever loadParam holds.
     */
    override fun getSelfRenderFetcher(loadParam: FetcherLoadParam): IAdFetcher<MutableList<ISelfRenderEntity>>? {
        return BaiduSelfRenderFetcher(loadParam)
    }



    /**
     * Dispatches on loadParam.adSecondType. Any value outside the listed BDType cases leaves
     * iAdFetcher null, and that null is returned.
     */
    override fun getMixedAdFetcher(loadParam: FetcherLoadParam): IAdFetcher<MutableList<IAdEntity>>? {
        var iAdFetcher: BaseFetcher<*>? = null
        when (loadParam.adSecondType) {
            BDType.Splash -> {
                iAdFetcher = BaiduSplashFetcher(loadParam)
            }
            BDType.Feed -> {
                iAdFetcher = BaiduSelfRenderFetcher(loadParam)
            }
            BDType.Feed_Template -> {

            }
            BDType.Interstitial -> {
                iAdFetcher = BaiduRewardInterstitialFetcher(loadParam)
            }
            BDType.RewardVideo -> {
                iAdFetcher = BaiDuRewardVideoFetcher(loadParam)
            }
        }
        // Logs the chosen fetcher, or null, together with the request's adTypeString, so an
        // unmatched type can be traced.
        ADLog.i(TAG,"getMixedAdFetcher:$iAdFetcher, ${loadParam.adTypeString()}")
        return iAdFetcher
    }

}
