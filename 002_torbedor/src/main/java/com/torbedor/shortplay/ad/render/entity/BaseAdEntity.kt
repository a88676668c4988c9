package com.torbedor.shortplay.ad.render.entity

/** An SDK ad as the app's renders hold it. */
open class BaseAdEntity<T>(val ad: T)
