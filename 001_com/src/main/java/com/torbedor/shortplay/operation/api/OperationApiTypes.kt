package com.torbedor.shortplay.operation.api

import com.torbedor.router.api.Router

/** Told when an operation position's materials change. */
interface OperationInfoListener {
    fun onOperationInfoUpdated(operationPos: String) {}
}

/** Operation settings that other parts set: whether a launcher shortcut is being handled. */
interface IOperationCfgProvider {
    fun setShortCutFlag(flag: Boolean)

    fun clearShortCutFlag()

    /** Whether the app was opened from a launcher shortcut (the flag set above). */
    fun isFromShortCutFlag(): Boolean

    /** Whether a payment is under way, when no popup should cover it. */
    fun isPaying(): Boolean

    companion object {
        const val PATH = "/plugin/MAIN/operation/OperationCfgProvider"

        fun insOrNull(): IOperationCfgProvider? = Router.getInstance().getProvider(PATH) as? IOperationCfgProvider
    }
}
