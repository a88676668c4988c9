package com.cy.common.base.manager

import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.load.AdKind
import com.cy.common.base.load.FlowLoadParam
import com.cy.common.base.load.IAdLoadListener

/** Loads the ads of a position through its slots' networks. */
interface IAdManager {
    fun loadAd(kind: AdKind, param: FlowLoadParam, listener: IAdLoadListener<List<IAdEntity>>)
}
