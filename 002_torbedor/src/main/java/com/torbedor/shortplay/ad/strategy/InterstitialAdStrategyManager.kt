package com.torbedor.shortplay.ad.strategy

import android.os.Bundle
import com.cy.common.base.creative.reward.IRewardEntity
import com.torbedor.app.account.api.account
import com.torbedor.eva.main.api.provider.IComplianceProvider
import com.torbedor.eva.task.api.ITaskProvider
import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.shortplay.ad.render.entity.BaseAdEntity

/** Rules and shared state of the paid-insert (interstitial) position on the episodes page. */
object InterstitialAdStrategyManager : IStrategyManager<IRewardEntity> {
    private var preLoading = false
    private var episodesDetailDialogShow = false
    private var episodesDetailPage = false

    fun isPreLoading() = preLoading

    fun setPreLoading(loading: Boolean) {
        preLoading = loading
    }

    fun isEpisodesDetailDialogShow() = episodesDetailDialogShow

    fun setEpisodesDetailDialogShow(show: Boolean) {
        episodesDetailDialogShow = show
    }

    fun isEpisodesDetailPage() = episodesDetailPage

    fun setEpisodesDetailPage(page: Boolean) {
        episodesDetailPage = page
    }

    override fun canPreLoad(): Boolean = !preLoading

    override fun applyConfigBeforeRender(adEntity: BaseAdEntity<IRewardEntity>?) {}

    override fun applyConfigBeforeShow(adEntity: BaseAdEntity<IRewardEntity>?) {}

    /** Not in the local compliance flow, not VIP, and the task's show limit not reached (no task provider: no). */
    override fun needShowAd(bundle: Bundle?, taskInfo: ADTaskInfo?): Boolean =
        IComplianceProvider.getOrNull()?.isLocalComplianceProcedureOrNull() != true &&
            !account().isVip() &&
            ITaskProvider.insOrNull()?.checkAdCanShow(taskInfo) == true

    override fun destroy() {}
}
