package com.torbedor.app.contentstore.view.block

import com.torbedor.app.contentstore.model.local.LocalShortPlay

/** Handles what a person does with a content store's plays: seeing one and tapping one. */
open class EventBlock {
    open fun exposureShortPlay(shortPlay: LocalShortPlay) {}

    open fun openShortPlayPage(shortPlay: LocalShortPlay) {}
}
