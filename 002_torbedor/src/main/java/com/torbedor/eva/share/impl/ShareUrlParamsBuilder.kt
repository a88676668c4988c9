/*
 * Configures a request as GET with one fixed parameter, target_source set to "fe".
 */
package com.torbedor.eva.share.impl

import com.torbedor.app.net.api.IHttpBuilder
import com.torbedor.app.net.api.Method

/**
 * 分享获取URL逻辑
 */
internal object ShareUrlParamsBuilder : (IHttpBuilder) -> Unit {

    override fun invoke(httpGeneric: IHttpBuilder) {
        httpGeneric.method = Method.GET
        // Assigns a new map, which replaces any params set earlier on the builder.
        httpGeneric.params = mutableMapOf<String, Any>().apply {
            put("target_source", "fe")
        }
    }
}
