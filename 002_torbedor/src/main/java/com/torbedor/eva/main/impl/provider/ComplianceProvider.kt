package com.torbedor.eva.main.impl.provider

import com.torbedor.eva.main.api.provider.IComplianceProvider
import com.torbedor.router.annotation.Route

/** This build never runs the local compliance procedure. */
@Route(path = IComplianceProvider.PATH)
class ComplianceProvider : IComplianceProvider {
    override fun isLocalComplianceProcedureOrNull(): Boolean = false
}
