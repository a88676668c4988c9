package com.torbedor.shortplay.feed.impl.player.listener

/** Told when the cashier's red-envelope dialog closes. */
interface ICheckoutRedEnvelopeListener {
    fun onDimiss()
}
