/*
 * Keeps the slot config for one rewarded-ad position and decides preload and show eligibility from
 * the position name. Assigning adPosName re-reads the config from CYAdSDK. The constructor value
 * does not go through the setter, so slotCfg stays null until updateCfg runs or the name is
 * reassigned. canPreLoad reads isPreLoading and slotCfg, and needShowAd branches on adPosName.
 */
package com.torbedor.shortplay.ad.strategy

import android.os.Bundle

import com.cy.common.base.bean.SlotCfg
import com.cy.common.base.creative.reward.IRewardEntity
import com.cy.common.base.init.CYAdSDK
import com.torbedor.app.account.api.account
import com.torbedor.eva.main.api.provider.IComplianceProvider
import com.torbedor.eva.task.api.ITaskProvider
import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.shortplay.ad.render.entity.BaseAdEntity

class RewardAdStrategyManager(initAdPos: String = "PAID_REWARD"): IStrategyManager<IRewardEntity> {
    var slotCfg: SlotCfg? = null
    var adPosName: String = initAdPos
        set(value) {
            field = value
            updateCfg()
        }
    /**
     * The caller sets and clears this flag. While it is true, canPreLoad returns false.
     */
    var isPreLoading = false               //是否正在预加载

    override fun canPreLoad(): Boolean {
        // Checked in order: a preload in progress blocks, and having no config allows the preload.
        // Otherwise getRewardPreload() must equal "YES" exactly, so "NO" or null gives false.
        return if (isPreLoading) false else if (slotCfg == null)  true
            else slotCfg?.getRewardPreload() == "YES"
    }

    override fun applyConfigBeforeRender(adEntity: BaseAdEntity<IRewardEntity>?) {

    }

    override fun applyConfigBeforeShow(adEntity: BaseAdEntity<IRewardEntity>?) {
    }

    override fun needShowAd(bundle: Bundle?, taskInfo: ADTaskInfo?): Boolean {
        // Only PAID_REWARD also needs the task provider to confirm the quota for taskInfo, and a
        // missing provider gives false. The three retry/retain positions skip the quota check, and
        // any other name always shows.
        return when(adPosName) {
            "PAID_REWARD" -> {
                /** 不处于本地合规流程 */
                IComplianceProvider.getOrNull()?.isLocalComplianceProcedureOrNull() != true &&
                /** 非会员 */
                        !account().isVip() &&
                        /** 未超过广告最大显示次数 */
                ITaskProvider.insOrNull()?.checkAdCanShow(taskInfo) == true
            }
            "VIDEO_AGAIN", "VIDEO_UNLOCK_CASHIER_AGAIN", "CLOSE_RETAIN_POP_UP_INSPIRE" -> {
                /** 不处于本地合规流程 */
                IComplianceProvider.getOrNull()?.isLocalComplianceProcedureOrNull() != true &&
                        /** 非会员 */
                        !account().isVip()
            }
            else -> {
                true
            }
        }
    }

    override fun destroy() {
    }

    fun updateCfg() {
        val adPosCfg = CYAdSDK.getPosStrategy(adPosName)
        // A null strategy leaves slotCfg null, which makes canPreLoad return true.
        slotCfg = adPosCfg?.getNormalCfg()
    }
}
