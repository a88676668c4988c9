/*
 * Reads the request_id ad data from Baidu ad objects as a string, giving null when the receiver or
 * its value is null.
 */
package com.cy.sdk.baidu.entity

import com.baidu.mobads.sdk.api.ExpressInterstitialAd
import com.baidu.mobads.sdk.api.NativeResponse
import com.baidu.mobads.sdk.api.RewardVideoAd
import com.baidu.mobads.sdk.api.SplashAd

/**
 * 获取百度组件的请求 id
 */
fun NativeResponse?.requestId() = this?.getAdDataForKey("request_id")?.toString()

/**
 * Same lookup for splash ads.
 */
fun SplashAd?.requestId() = this?.getAdDataForKey("request_id")?.toString()

fun RewardVideoAd?.requestId() = this?.getAdDataForKey("request_id")?.toString()

fun ExpressInterstitialAd?.requestId() = this?.getAdDataForKey("request_id")?.toString()
