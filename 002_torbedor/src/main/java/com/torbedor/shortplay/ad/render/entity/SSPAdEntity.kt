package com.torbedor.shortplay.ad.render.entity

import com.cy.common.base.creative.selfrender.ISelfRenderEntity

/** A self-render ad of the ad SDK. */
class SSPAdEntity(ad: ISelfRenderEntity) : BaseAdEntity<ISelfRenderEntity>(ad)
