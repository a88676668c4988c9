package com.cy.common.base.creative.selfrender

import android.view.View

/** Show and click of a self-render ad. */
interface ISelfRenderInteractionListener {
    fun onAdShow(ad: ISelfRenderEntity)

    fun onAdClick(view: View?, ad: ISelfRenderEntity)
}
