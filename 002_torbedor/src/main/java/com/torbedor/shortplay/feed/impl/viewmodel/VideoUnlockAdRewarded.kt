/*
 * Stateless singleton callback whose invoke has an empty body, doing nothing.
 */
package com.torbedor.shortplay.feed.impl.viewmodel

/**
 * 空操作回调
 */
internal object VideoUnlockAdRewarded : (() -> Unit) {
    override fun invoke() {
    }
}
