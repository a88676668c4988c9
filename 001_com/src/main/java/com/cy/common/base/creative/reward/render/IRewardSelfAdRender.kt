package com.cy.common.base.creative.reward.render

import android.app.Activity
import android.view.View
import com.cy.common.base.creative.selfrender.ISelfRenderEntity

/** Lays out a self-render ad shown as a reward: returns the view, with its click views, or null to use the default. */
interface IRewardSelfAdRender {
    fun render(activity: Activity, ad: ISelfRenderEntity, onClose: () -> Unit): View?
}
