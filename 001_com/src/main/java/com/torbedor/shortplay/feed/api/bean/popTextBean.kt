package com.torbedor.shortplay.feed.api.bean

import java.io.Serializable

/** Texts of a pay popup; [text7] is its countdown in seconds. */
data class popTextBean(
    var text1: String? = null,
    var text2: String? = null,
    var text3: String? = null,
    var text4: String? = null,
    var text5: String? = null,
    var text6: String? = null,
    var text7: Int? = null,
) : Serializable
