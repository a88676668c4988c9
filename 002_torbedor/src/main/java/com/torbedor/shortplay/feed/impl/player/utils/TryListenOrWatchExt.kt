package com.torbedor.shortplay.feed.impl.player.utils

import com.torbedor.base.bean.ExternalVideoModel

/** See [canTryListenOrWatch]. */
fun ExternalVideoModel.canTryListenOrWatch(): Boolean = canTryListenOrWatch(this)
