/*
 * Hands the request and its kind to IAdManager and passes failures on unchanged. On success it
 * drops every ad that is not an instance of the kind's interface, so the unchecked cast to T
 * holds.
 */
package com.cy.common.base.load

import com.cy.common.base.constant.Error
import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.manager.IAdManager

/** Loads one kind of ad for the app. */
class AdLoader<T : IAdEntity>(private val manager: IAdManager, private val kind: AdKind) {
    fun loadAd(param: FlowLoadParam, listener: IAdLoadListener<List<T>>) {
        manager.loadAd(kind, param, object : IAdLoadListener<List<IAdEntity>> {
            override fun onAdFetched(ad: List<IAdEntity>) {
                @Suppress("UNCHECKED_CAST")
                listener.onAdFetched(ad.filter { kind.type.isInstance(it) } as List<T>)
            }

            override fun onFail(error: Error) {
                listener.onFail(error)
            }
        })
    }
}
