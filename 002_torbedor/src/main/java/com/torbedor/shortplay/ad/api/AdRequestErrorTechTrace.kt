package com.torbedor.shortplay.ad.api

import com.cy.common.base.tech.TechEventManager

/** Technical trace of an ad position whose request failed. */
class AdRequestErrorTechTrace(val code: String, val message: String, val pos: String) {
    fun report() {
        TechEventManager.reportByPos(pos, "ad_request_error", "code=$code, message=$message")
    }
}
