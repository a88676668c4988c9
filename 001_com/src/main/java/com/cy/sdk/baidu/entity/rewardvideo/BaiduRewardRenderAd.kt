package com.cy.sdk.baidu.entity.rewardvideo

import com.cy.common.base.creative.reward.render.SelfRenderRewardEntity
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.sdk.baidu.entity.BaiduSelfRenderAd

/** A Baidu feed ad served as a reward. */
class BaiduRewardRenderAd(ad: BaiduSelfRenderAd, loadParam: FetcherLoadParam) : SelfRenderRewardEntity(ad, loadParam)
