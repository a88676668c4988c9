/*
 * Per-position rules over an ad entity type T: whether a preload may start, hooks before render
 * and before show, whether an ad should show for a given task, and cleanup.
 */
package com.torbedor.shortplay.ad.strategy

import android.os.Bundle
import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.shortplay.ad.render.entity.BaseAdEntity

/** The rules of one ad position. */
interface IStrategyManager<T> {
    fun canPreLoad(): Boolean

    fun applyConfigBeforeRender(adEntity: BaseAdEntity<T>?)

    fun applyConfigBeforeShow(adEntity: BaseAdEntity<T>?)

    fun needShowAd(bundle: Bundle?, taskInfo: ADTaskInfo?): Boolean

    fun destroy()
}
