package com.cy.common.base.tech

import com.cy.library.logger.ADLog

/** Technical events of ad positions; the report service is not rebuilt, so they go to the log. */
object TechEventManager {
    fun reportByPos(pos: String?, event: String, msg: String) {
        ADLog.i("CY_TECH", "pos=$pos event=$event msg=$msg")
    }
}
