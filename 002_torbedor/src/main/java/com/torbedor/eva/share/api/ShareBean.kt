package com.torbedor.eva.share.api

/** What a share sends: the page link, its title and description, and the image shown with it. */
data class ShareBean(
    var shareUrl: String? = null,
    var title: String? = null,
    var desc: String? = null,
    var imgUrl: String? = null,
)
