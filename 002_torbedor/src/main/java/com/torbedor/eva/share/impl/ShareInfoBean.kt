/*
 * Mutable holder for a share target source and URL, both nullable and empty by default.
 */
package com.torbedor.eva.share.impl

data class ShareInfoBean(
    var target_source: String? = "",
    var url: String? = "",
)
