/*
 * Adapts a Kuaishou native ad to the app's self-render entity. The text, icon and image getters
 * read straight from the ad. Registration hands the app's views to the SDK, and the SDK's show and
 * click callbacks become material uploads, exposure and click events, and calls to the app's
 * listener.
 */
package com.cy.sdk.ks.entity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.cy.common.base.adupload.ThirdAdUpload
import com.cy.common.base.creative.reward.IVideoAdListener
import com.cy.common.base.creative.selfrender.BaseSelfRenderEntity
import com.cy.common.base.creative.selfrender.ISelfRenderEntity
import com.cy.common.base.creative.selfrender.ISelfRenderInteractionListener
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.sdk.ks.ks.KsNativeAdData
import com.kwad.sdk.api.KsNativeAd

/** A Kuaishou native ad the app lays out itself. */
class KSSelfRenderAd(val ad: KsNativeAd, loadParam: FetcherLoadParam) : BaseSelfRenderEntity(loadParam) {
    override fun getTitle(): String? = ad.productName

    override fun getDesc(): String? = ad.adDescription

    override fun getIconUrl(): String? = ad.appIconUrl

    /**
     * The first picture in imageList, or the video cover when that list is null or empty; null
     * when neither exists.
     */
    override fun getImageUrl(): String? = (ad.imageList?.firstOrNull() ?: ad.videoCoverImage)?.imageUrl

    /**
     * A null or empty action text falls back to the fixed label.
     */
    override fun getCreativeText(): String = ad.actionDescription?.takeIf { it.isNotEmpty() } ?: "查看详情"

    override fun registerViewForInteractionReal(
        activity: Activity, container: ViewGroup, clickViews: List<View>, creativeViews: List<View>?,
        listener: ISelfRenderInteractionListener?, videoListener: IVideoAdListener<ISelfRenderEntity>?,
    ) {
        ad.registerViewForInteraction(container, clickViews, object : KsNativeAd.AdInteractionListener {
            // These flags live in this listener object, so the once-only uploads apply per
            // registration: registering again uploads again.
            var hasShow = false
            var hasClick = false

            override fun onAdClicked(view: View?, ksNativeAd: KsNativeAd?) {
                if (!hasClick) {
                    // A click before any show still builds the material, so the click upload has
                    // data; after a show the existing material is reused.
                    if (adMaterialInfo == null) adMaterialInfo = KsNativeAdData(ad, this@KSSelfRenderAd)
                    ThirdAdUpload.uploadClickAdInfo(adMaterialInfo)
                    hasClick = true
                }
                clickEvent()
                listener?.onAdClick(view, this@KSSelfRenderAd)
            }

            override fun onAdShow(ksNativeAd: KsNativeAd?) {
                if (!hasShow) {
                    // The first show always replaces adMaterialInfo with a fresh wrapper, even if
                    // a click already built one.
                    adMaterialInfo = KsNativeAdData(ad, this@KSSelfRenderAd)
                    ThirdAdUpload.uploadShowAdInfo(adMaterialInfo)
                    hasShow = true
                }
                // exposeEvent and the listener run on every show callback, not only the first; the
                // flag limits only the upload.
                exposeEvent()
                listener?.onAdShow(this@KSSelfRenderAd)
            }
        })
    }
}
