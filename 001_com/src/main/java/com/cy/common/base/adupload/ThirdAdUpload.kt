package com.cy.common.base.adupload

import com.cy.library.logger.ADLog

/** Uploads the material of shown and clicked ads; the upload service is not rebuilt, so it goes to the log. */
object ThirdAdUpload {
    private const val TAG = "CY_ThirdAdUpload"

    fun uploadShowAdInfo(material: AbsAdMaterial?) {
        material ?: return
        ADLog.i(TAG, "show: ${material.toLogString()}")
    }

    fun uploadClickAdInfo(material: AbsAdMaterial?) {
        material ?: return
        ADLog.i(TAG, "click: ${material.toLogString()}")
    }
}
