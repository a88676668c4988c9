/*
 * Decides whether the paid player-feed ad may show and counts shows against a task quota keyed
 * "paid_player_feed". needShowAd requires the quota to be open, the local compliance procedure not
 * running and the account not VIP. Calling updateAdVisibleCount after a show records it against
 * the same key that isExceedAdMaxVisibleCount checks.
 */
package com.torbedor.shortplay.ad.strategy

import android.os.Bundle

import com.cy.common.base.creative.selfrender.ISelfRenderEntity
import com.cy.common.base.init.CYAdSDK
import com.torbedor.app.account.api.account
import com.torbedor.eva.main.api.provider.IComplianceProvider
import com.torbedor.eva.task.api.ITaskProvider
import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.shortplay.ad.render.entity.BaseAdEntity
import com.torbedor.utils.LOG

object PlayerFeedStrategyManager : IStrategyManager<ISelfRenderEntity> {
    const val TAG = "ad_PlayerFeedStrategyManager"

    /**
     * Runs once, the first time the object is accessed.
     */
    init {
        updateCfg()
    }

    override fun canPreLoad(): Boolean {
        return true
    }

    override fun applyConfigBeforeRender(adEntity: BaseAdEntity<ISelfRenderEntity>?) {
    }

    override fun applyConfigBeforeShow(adEntity: BaseAdEntity<ISelfRenderEntity>?) {
    }

    override fun needShowAd(bundle: Bundle?, taskInfo: ADTaskInfo?): Boolean {
        // The checks short-circuit: when the quota is exceeded, compliance and VIP status are
        // never queried. A missing compliance provider or a null answer counts as not being in the
        // procedure.
        val res = !isExceedAdMaxVisibleCount() &&
                /** 不处于本地合规流程 */
                IComplianceProvider.getOrNull()?.isLocalComplianceProcedureOrNull() != true &&
                /** 非会员 */
                !account().isVip()
        LOG.D(TAG, "needShowAd, result=${res}")
        return res
    }

    override fun destroy() {

    }

    private fun isExceedAdMaxVisibleCount(): Boolean {
        // A missing task provider or a null answer counts as exceeded, so no ad shows.
        val result = ITaskProvider.insOrNull()
            ?.checkAdCanShow("paid_player_feed") != true
        LOG.D(TAG, "isExceedAdMaxVisibleCount, result=${result}")
        return result
    }

    fun updateAdVisibleCount(){
        LOG.D(TAG, "updateAdVisibleCount")
        ITaskProvider.insOrNull()?.run {
            // Nothing is recorded when the task provider is absent.
            updateAdShowTimes(getAdTaskInfo("paid_player_feed"))
        }
    }

    fun updateCfg() {
        LOG.D(TAG, "updateCfg")
        val adPosCfg = CYAdSDK.getPosStrategy("PAID_PLAYER_FEED")
        adPosCfg?.getNormalCfg()
    }
}
