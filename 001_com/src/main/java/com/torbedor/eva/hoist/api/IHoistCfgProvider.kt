/*
 * Router provider contract exposing welfare and VIP path strings; the companion resolves an
 * implementation registered under PATH, typed as nullable.
 */
package com.torbedor.eva.hoist.api

import com.torbedor.router.api.IProvider
import com.torbedor.router.api.insOrNull

interface IHoistCfgProvider : IProvider {

    companion object {

        const val PATH = "/main/main/HoistCfgProvider"

        fun insOrNull(): IHoistCfgProvider? {
            return IHoistCfgProvider::class.insOrNull(PATH)
        }
    }

    fun getWelfarePath(): String

    fun getVipPath(): String
}
