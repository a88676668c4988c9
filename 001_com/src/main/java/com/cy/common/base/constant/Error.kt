/*
 * Defines ad errors as code and message pairs: fixed load and init errors, plus a factory for
 * codes from elsewhere. Equality is by identity, so Error.create with code -1001 does not equal
 * Load.AdIsNull.
 */
package com.cy.common.base.constant

/** An ad load or init failure: a code and a message. */
open class Error(val code: String, val message: String) {
    override fun toString(): String = "Error(code=$code, message=$message)"

    object Load {
        val AdIsNull = Error("-1001", "ad is null")
        val FetchCancel = Error("-1002", "fetch canceled")
        val AdImageError = Error("-1003", "ad image is empty")
        val ManagerLoadErr = Error("-1004", "manager load error")
        val AdCacheFailed = Error("-1005", "ad cache failed")
        val CodeIdError = Error("-1006", "code id error")
        val ManagerInvalid = Error("-1007", "load manager invalid")
        val NoStrategy = Error("-1008", "no strategy for the position")
    }

    object Init {
        val SDKInitError = Error("-2001", "sdk init error")
    }

    companion object {
        /**
         * Null parts are replaced, so code and message stay non-null.
         */
        fun create(code: String?, msg: String?): Error = Error(code ?: "", msg ?: "")
    }
}
