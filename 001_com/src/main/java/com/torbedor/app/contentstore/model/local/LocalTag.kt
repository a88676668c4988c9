package com.torbedor.app.contentstore.model.local

/** A tag shown on a play card. */
class LocalTag(val name: String)
