package com.torbedor.eva.main.api.provider

import com.torbedor.router.api.IProvider
import com.torbedor.router.api.insOrNull

/** Whether the app runs the local compliance procedure (features limited while under review). */
interface IComplianceProvider : IProvider {
    /** True under the local compliance procedure, false outside it, null while unknown. */
    fun isLocalComplianceProcedureOrNull(): Boolean?

    companion object {
        const val PATH = "/main/main/ComplianceProvider"

        fun getOrNull(): IComplianceProvider? = insOrNull(IComplianceProvider::class, PATH)
    }
}
