package com.torbedor.base.bean

/** Text taken from the clipboard, and whether it has been used. */
data class ClipboardData(val content: String, val consume: Boolean)
