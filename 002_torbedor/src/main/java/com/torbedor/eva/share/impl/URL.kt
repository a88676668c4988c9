/*
 * Holds a relative request path for share links, with no host part.
 */
package com.torbedor.eva.share.impl

class URL {
    companion object {
        const val URL_SHARE_GET = "/bookstore/shared_link/domain"
    }
}
