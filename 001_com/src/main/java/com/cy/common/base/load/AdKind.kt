/*
 * Pairs each loader kind with the entity interface that AdLoader uses to keep only matching ads
 * from a load.
 */
package com.cy.common.base.load

import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.creative.reward.IRewardEntity
import com.cy.common.base.creative.selfrender.ISelfRenderEntity

/** What a loader delivers. */
enum class AdKind(val type: Class<out IAdEntity>) {
    REWARD(IRewardEntity::class.java),
    SELF_RENDER(ISelfRenderEntity::class.java),
}
