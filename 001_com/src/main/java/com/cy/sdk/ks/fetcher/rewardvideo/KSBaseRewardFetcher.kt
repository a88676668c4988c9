/*
 * Shared load flow for the Kuaishou reward fetchers. A subclass supplies the SDK call for its ad
 * kind through request, the entity through wrap and the price through ecpm. realLoad checks its
 * inputs, builds a one-ad scene, and turns the SDK's success and error callbacks into onAdFetched
 * or onFail inside callbackRun.
 */
package com.cy.sdk.ks.fetcher.rewardvideo

import com.cy.common.base.constant.Error
import com.cy.common.base.creative.price.PriceInfo
import com.cy.common.base.creative.price.PriceType
import com.cy.common.base.creative.reward.IRewardEntity
import com.cy.common.base.load.fetcher.BaseFetcher
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.library.logger.ADLog
import com.cy.library.util.CYUtil
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene

/**
 * Loads Kuaishou ads of one kind and wraps each as a reward entity, priced with its eCPM when bidding. A code id that
 * is not numeric or a missing load manager fails before the request.
 */
abstract class KSBaseRewardFetcher<A>(loadParam: FetcherLoadParam) : BaseFetcher<List<IRewardEntity>>(loadParam) {
    /**
     * Must start the SDK load and send the loaded list to onLoad, and the error code and message
     * to onError; realLoad does everything else.
     */
    protected abstract fun request(
        manager: KsLoadManager, scene: KsScene, onLoad: (List<A>?) -> Unit, onError: (Int, String?) -> Unit,
    )

    protected abstract fun wrap(ad: A): IRewardEntity

    protected abstract fun ecpm(ad: A): Int

    override fun realLoad(onAdFetched: (List<IRewardEntity>) -> Unit, onFail: (Error) -> Unit) {
        // Checked first because toLong below needs a numeric codeId.
        if (!CYUtil.isLong(loadParam.codeId)) {
            onFail(Error.Load.CodeIdError)
            return
        }
        val manager = KsAdSDK.getLoadManager()
        if (manager == null) {
            onFail(Error.Load.ManagerInvalid)
            return
        }
        // Runs only after both checks pass, so an early failure never reports a started request.
        onRequestStart()
        // adNum(1) asks for one ad, though the result is still handled as a list.
        request(manager, KsScene.Builder(loadParam.codeId.toLong()).adNum(1).build(), { ads ->
            callbackRun {
                if (ads.isNullOrEmpty()) {
                    onFail(Error.Load.AdIsNull)
                    return@callbackRun
                }
                // Fill is reported before the cancel check, so a canceled load still counts as
                // filled and then fails with FetchCancel.
                onRequestFill()
                if (isCanceled) {
                    onFail(Error.Load.FetchCancel)
                    return@callbackRun
                }
                // Each ad is priced from its own ecpm; when not bidding, biddingPrice is left as
                // wrap set it.
                onAdFetched(ads.map { ad ->
                    wrap(ad).apply { if (loadParam.isBidding) biddingPrice = PriceInfo(ecpm(ad), PriceType.Bidding) }
                })
            }
        }, { code, msg ->
            callbackRun {
                // The SDK's integer code is passed as text; for example, code 0 becomes "0".
                val error = Error.create(code.toString(), msg)
                ADLog.e(TAG, "onError, $error -> codeId: ${loadParam.codeId}, reqId: ${loadParam.fetcherUniqueId}")
                onFail(error)
            }
        })
    }
}
