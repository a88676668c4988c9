/*
 * Turns a load request for a position into ads. In the cache mode a cached ad of the requested
 * kind is returned at once. Otherwise the position's strategy slots, minus banned code ids, are
 * tried in order through the provider whose name matches each slot's source. An empty result or a
 * failure moves on to the next slot, so the listener gets the first ads delivered or the last
 * error.
 */
package com.cy.business.ad_core.manager

import com.cy.common.base.bean.SlotCfg
import com.cy.common.base.constant.Error
import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.factory.CoreFactory
import com.cy.common.base.load.AdKind
import com.cy.common.base.load.FlowLoadParam
import com.cy.common.base.load.IAdLoadListener
import com.cy.common.base.load.LoadMode
import com.cy.common.base.load.fetcher.AdFetcher
import com.cy.common.base.manager.IAdManager
import com.cy.common.base.load.fetcher.ErrorCodeBanManager
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.common.base.sdk.ISDKProvider
import com.cy.library.autowired.api.Implementation
import com.cy.library.autowired.api.ProviderManager
import com.cy.library.logger.ADLog

/**
 * Loads a position's ads: a cached ad when the mode allows, else the position's slots in strategy order, each through
 * its network's provider and fetcher, until one delivers; the last error when none does.
 */
@Implementation
class AdManagerImpl : IAdManager {
    private val TAG = "CY_AdManager"

    override fun loadAd(kind: AdKind, param: FlowLoadParam, listener: IAdLoadListener<List<IAdEntity>>) {
        val pos = param.requestPos
        // Only this mode reads the cache; on a miss the request falls through to a normal load.
        if (param.mode == LoadMode.GetCacheOrLoadToCacheTryReturn) {
            CoreFactory.getCacheManager()?.take(pos, kind.type)?.let {
                ADLog.i(TAG, "$pos from cache: $it")
                listener.onAdFetched(listOf(it))
                return
            }
        }
        // A missing strategy manager, an unknown position and an all-banned slot list all end in
        // NoStrategy.
        val slots = CoreFactory.getStrategyManager()?.getPosStrategy(pos)?.slots.orEmpty()
            .filterNot { ErrorCodeBanManager.isBanned(it.codeId) }
        if (slots.isEmpty()) {
            listener.onFail(Error.Load.NoStrategy)
            return
        }
        // Providers are looked up once here and reused for every slot of this request.
        loadSlot(kind, param, slots, 0, ProviderManager.getAllInstances<ISDKProvider>(), null, listener)
    }

    private fun loadSlot(
        kind: AdKind, param: FlowLoadParam, slots: List<SlotCfg>, index: Int, providers: List<ISDKProvider>,
        lastError: Error?, listener: IAdLoadListener<List<IAdEntity>>,
    ) {
        // Reached after the last slot. lastError is null only when there were no slots, which
        // loadAd already rules out.
        if (index >= slots.size) {
            listener.onFail(lastError ?: Error.Load.AdIsNull)
            return
        }
        // This is called only from failure paths and fetcher callbacks, so slots are tried
        // strictly one after another.
        val next = { e: Error -> loadSlot(kind, param, slots, index + 1, providers, e, listener) }
        val slot = slots[index]
        val loadParam = FetcherLoadParam(param).apply {
            codeId = slot.codeId
            adSource = slot.source
            adType = slot.adType
            adSecondType = slot.adSecondType
            isBidding = slot.isBidding
            biddingFloor = slot.biddingFloor
            isPortraitVideoAd = slot.isPortraitVideo
            banTimeInSecond = slot.banTimeInSecond
        }
        // A slot whose source matches no registered provider gets no fetcher and is skipped with
        // ManagerInvalid.
        val provider = providers.firstOrNull { it.getSDKName() == slot.source }
        val fetcher = provider?.let { fetcherOf(kind, it, slot, loadParam) }
        ADLog.i(TAG, "load ${loadParam.adTypeString()} with $fetcher")
        if (fetcher == null) {
            next(Error.Load.ManagerInvalid)
            return
        }
        fetcher.loadAd({ data ->
            val ads = (data as? List<*>).orEmpty().filterIsInstance<IAdEntity>().filter { kind.type.isInstance(it) }
            if (ads.isEmpty()) next(Error.Load.AdIsNull) else deliver(param, ads, listener)
        }, { error ->
            ADLog.e(TAG, "slot ${slot.source}:${slot.codeId} of ${param.requestPos} failed: $error")
            next(error)
        })
    }

    private fun fetcherOf(kind: AdKind, provider: ISDKProvider, slot: SlotCfg, loadParam: FetcherLoadParam): AdFetcher? =
        when {
            // A second ad type wins over the requested kind, so a mixed slot uses the mixed
            // fetcher even for rewards.
            slot.adSecondType != null -> provider.getMixedAdFetcher(loadParam)
            kind == AdKind.REWARD -> provider.getRewardVideoFetcher(slot.mixAdType, loadParam)
            else -> provider.getSelfRenderFetcher(loadParam)
        }

    private fun deliver(param: FlowLoadParam, ads: List<IAdEntity>, listener: IAdLoadListener<List<IAdEntity>>) {
        if (param.mode == LoadMode.LoadToCache) CoreFactory.getCacheManager()?.put(param.requestPos, ads)
        // At least one ad is handed on: loadCount 0 gives 1, and loadCount 3 with 2 ads gives 2.
        listener.onAdFetched(ads.take(maxOf(1, param.loadCount)))
    }
}
