package com.cy.sdk.baidu.container

import android.content.Context
import android.widget.FrameLayout
import com.cy.sdk.baidu.entity.BaiduSelfRenderAd

/** The view group a Baidu self-render ad's views are laid out in. */
class BDSelfRenderContainer(val ad: BaiduSelfRenderAd, context: Context) : FrameLayout(context)
