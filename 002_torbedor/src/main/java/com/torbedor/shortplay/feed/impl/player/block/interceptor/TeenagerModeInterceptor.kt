package com.torbedor.shortplay.feed.impl.player.block.interceptor

import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.ClickEvent
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.HandleInterceptorBlock
import com.torbedor.eva.main.api.provider.IMainProvider

/** In teenager mode, takes the social taps (like, collect, follow, author page) so nothing happens. */
class TeenagerModeInterceptor : HandleInterceptorBlock.Interceptor {
    override fun intercept(event: ClickEvent): Boolean =
        IMainProvider.insOrNull()?.isInTeenagerMode() == true && event.type in setOf("like", "collect", "follow", "head")
}
