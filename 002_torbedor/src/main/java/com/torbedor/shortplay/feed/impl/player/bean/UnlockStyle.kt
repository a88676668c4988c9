package com.torbedor.shortplay.feed.impl.player.bean

/** How a locked episode is offered: paid first, or ad first (the server's unlock_style). */
enum class UnlockStyle(val value: Int) {
    NORMAL(0),
    AD(1),
}
