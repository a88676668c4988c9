/*
 * Configures a request as GET, with the given map assigned as its parameters, replacing any set
 * earlier.
 */
package com.torbedor.shortplay.feed.impl.player.ui.content

import com.torbedor.app.net.api.IHttpBuilder
import com.torbedor.app.net.api.Method

internal class TabClickParams(private val params: Map<String, String>) : (IHttpBuilder) -> Unit {
    override fun invoke(http: IHttpBuilder) {
        http.method = Method.GET
        http.params = params
    }
}
