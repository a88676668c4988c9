/*
 * Wraps a Kuaishou draw ad whose view the SDK builds, and reports the ad's material and an
 * exposure when that view is requested.
 */
package com.cy.sdk.ks.entity

import android.content.Context
import android.view.View
import com.cy.common.base.adupload.ThirdAdUpload
import com.cy.common.base.creative.AbsAdEntity
import com.cy.common.base.creative.templaterender.ITemplateRenderEntity
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.sdk.ks.ks.KsDrawAdData
import com.kwad.sdk.api.KsDrawAd

/** A Kuaishou draw ad, laid out by the SDK. */
class KSDrawFeedAd(val ad: KsDrawAd, loadParam: FetcherLoadParam) : AbsAdEntity(loadParam), ITemplateRenderEntity {
    override fun getTemplateView(context: Context): View? {
        val view = ad.getDrawView(context)
        // adMaterialInfo acts as a once-only flag: the upload and exposeEvent run only while it is
        // null, and later calls just return ad.getDrawView's result.
        if (adMaterialInfo == null) {
            adMaterialInfo = KsDrawAdData(ad, this)
            ThirdAdUpload.uploadShowAdInfo(adMaterialInfo)
            exposeEvent()
        }
        return view
    }
}
