package com.torbedor.eva.main.api.provider

import com.torbedor.router.api.Router

/** Whether the app runs its local compliance procedure. */
interface IComplianceProvider {
    /** True or false once known, else null. */
    fun isLocalComplianceProcedureOrNull(): Boolean?

    companion object {
        const val PATH = "/main/main/ComplianceProvider"

        fun getOrNull(): IComplianceProvider? = Router.getInstance().getProvider(PATH) as? IComplianceProvider
    }
}
