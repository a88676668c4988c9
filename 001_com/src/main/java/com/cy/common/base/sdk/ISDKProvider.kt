package com.cy.common.base.sdk

import android.content.Context
import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.creative.reward.IRewardEntity
import com.cy.common.base.creative.selfrender.ISelfRenderEntity
import com.cy.common.base.creative.templaterender.ITemplateRenderEntity
import com.cy.common.base.init.CYInitConfig
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.common.base.load.fetcher.IAdFetcher

/** One ad network: its SDK's start and the fetcher for each kind of ad it serves. */
interface ISDKProvider {
    fun getSDKName(): String

    fun getSDKVersion(): String

    fun isSdkHasInit(): Boolean

    fun init(context: Context, initConfig: CYInitConfig, delay: Boolean)

    fun getSplashFetcher(loadParam: FetcherLoadParam): IAdFetcher<MutableList<IAdEntity>>?

    fun getMixtureRenderFetcher(loadParam: FetcherLoadParam): IAdFetcher<MutableList<IAdEntity>>?

    fun getMixedAdFetcher(loadParam: FetcherLoadParam): IAdFetcher<MutableList<IAdEntity>>?

    fun getSelfRenderFetcher(loadParam: FetcherLoadParam): IAdFetcher<MutableList<ISelfRenderEntity>>?

    fun getTemplateRenderFetcher(loadParam: FetcherLoadParam): IAdFetcher<MutableList<ITemplateRenderEntity>>?

    fun getRewardVideoFetcher(mixAdType: String?, loadParam: FetcherLoadParam): IAdFetcher<MutableList<IRewardEntity>>?

    /** Error codes of this network that count as request errors; none by default. */
    fun requestErrorCodes(): Set<String>? = null
}
