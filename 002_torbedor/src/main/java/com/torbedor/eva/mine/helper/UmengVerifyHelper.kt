package com.torbedor.eva.mine.helper

import com.torbedor.utils.LOG

/**
 * Stand-in for the one-tap sign-in (phone number verification) service, which is not rebuilt:
 * it only notes that the login page was asked to be prepared.
 */
class UmengVerifyHelper private constructor() {
    fun accelerateLoginPage(timeoutMs: Int) {
        LOG.D(TAG, "accelerateLoginPage timeout=$timeoutMs (sign-in service stand-in)")
    }

    companion object {
        private const val TAG = "UmengVerifyHelper"
        private val instance = UmengVerifyHelper()

        @JvmStatic
        fun getInstance(): UmengVerifyHelper = instance
    }
}
