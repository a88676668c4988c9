/*
 * Sets the request URL, then runs the wrapped builder, which can therefore still override it.
 */
package com.torbedor.shortplay.feed.impl.player.ui.content

import com.torbedor.app.net.api.IHttpBuilder

class TabClickFetch(private val url: String, private val builder: (IHttpBuilder) -> Unit) :
    (IHttpBuilder) -> Unit {
    override fun invoke(http: IHttpBuilder) {
        http.url = url
        builder.invoke(http)
    }
}
