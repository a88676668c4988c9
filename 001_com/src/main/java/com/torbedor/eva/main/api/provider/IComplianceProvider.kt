package com.torbedor.eva.main.api.provider

import com.torbedor.router.api.IProvider
import com.torbedor.router.api.insOrNull

/** The app's compliance (review) state. */
interface IComplianceProvider : IProvider {
    /** Whether the app runs the local compliance procedure; null when unknown. */
    fun isLocalComplianceProcedureOrNull(): Boolean?

    companion object {
        const val PATH = "/main/main/ComplianceProvider"

        fun getOrNull(): IComplianceProvider? = insOrNull<IComplianceProvider>(PATH)

        /** In the compliance procedure, where only content videos are shown. */
        fun IComplianceProvider.isComplianceAndContentVideo(): Boolean = isLocalComplianceProcedureOrNull() == true
    }
}
