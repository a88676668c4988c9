package com.torbedor.shortplay.operation.impl

import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.operation.api.IOperationCfgProvider

/**
 * The operation settings other parts set: the launcher-shortcut flag, set while a shortcut is
 * handled so the theater holds back its popup.
 */
@Route(path = IOperationCfgProvider.PATH)
object OperationCfgProvider : IOperationCfgProvider {
    @Volatile
    private var shortCutFlag = false

    override fun setShortCutFlag(flag: Boolean) {
        shortCutFlag = flag
    }

    override fun clearShortCutFlag() {
        shortCutFlag = false
    }

    override fun isFromShortCutFlag(): Boolean = shortCutFlag

    /** No payment is marked under way here: the pay pages are the web side's H5 pages. */
    override fun isPaying(): Boolean = false
}
