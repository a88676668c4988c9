/*
 * Declares a main-part hook that is told when visitor registration succeeds.
 */
package com.torbedor.eva.main.api.provider

import com.torbedor.router.api.Router

/** Configuration services of the main part. */
interface IMainCfgProvider {
    fun notifyVisitorRegisterSuccess()

    companion object {
        const val PATH = "/plugin/MAIN/main/MainCfgProvider"
    }
}

/**
 * The safe cast yields null when the router has nothing at PATH, or has another type there.
 */
fun mainCfgOrNull(): IMainCfgProvider? = Router.getInstance().getProvider(IMainCfgProvider.PATH) as? IMainCfgProvider
