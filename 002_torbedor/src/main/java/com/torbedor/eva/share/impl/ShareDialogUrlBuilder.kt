/*
 * Wraps a request builder: it sets the URL to shareUrl first, then runs the wrapped builder, which
 * can still override it.
 */
package com.torbedor.eva.share.impl

import com.torbedor.app.net.api.IHttpBuilder

class ShareDialogUrlBuilder(
    private val shareUrl: String,
    private val builder: (IHttpBuilder) -> Unit) : (IHttpBuilder) -> Unit {

    override fun invoke(fetch: IHttpBuilder) {
        fetch.url = shareUrl
        builder.invoke(fetch)
    }

}
