package com.torbedor.router.annotation

/** The router path of a page or provider; the app registers each such class at its path. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Route(val path: String)
