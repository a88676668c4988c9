package com.cy.common.base.tech.bean

import com.cy.common.base.constant.Error
import com.cy.common.base.tech.TechEventManager

/** Reports an ad SDK that failed to start. */
object SDKInitFailTechTrace {
    fun report(source: String, error: Error) {
        TechEventManager.reportByPos(null, "sdk_init_fail", "source=$source, $error")
    }
}
