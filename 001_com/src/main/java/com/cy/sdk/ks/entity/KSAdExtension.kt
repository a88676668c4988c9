package com.cy.sdk.ks.entity

import com.cy.sdk.ks.ks.KsAdDataUtils
import com.kwad.sdk.api.KsDrawAd
import com.kwad.sdk.api.KsNativeAd
import com.kwad.sdk.api.KsSplashScreenAd

/** The request id ("llsid") in a Kuaishou ad's template JSON; null when it has none. */
private fun Any.templateRequestId(): String? =
    KsAdDataUtils.getAdTemplateJson(this, null)?.optString("llsid")?.takeIf { it.isNotEmpty() }

fun KsDrawAd?.requestId() = this?.templateRequestId()

fun KsNativeAd?.requestId() = this?.templateRequestId()

fun KsSplashScreenAd?.requestId() = this?.templateRequestId()
