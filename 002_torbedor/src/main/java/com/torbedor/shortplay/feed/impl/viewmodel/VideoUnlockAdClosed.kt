/*
 * Wraps an optional ad-close callback as a function; null runs nothing.
 */
package com.torbedor.shortplay.feed.impl.viewmodel

/**
 * 广告关闭时调用onAdClose
 */
internal class VideoUnlockAdClosed(
    private val onAdClose: (() -> Unit)?,
) : (() -> Unit) {
    override fun invoke() {
        onAdClose?.invoke()
    }
}
