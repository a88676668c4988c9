package com.torbedor.shortplay.feed.impl.player.ui.view

import android.content.Context
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/** A pull-down header that shows nothing (the pull still reaches the refresh listener). */
class NoneRefreshHeader(context: Context) : SimpleComponent(context, null, 0), RefreshHeader
