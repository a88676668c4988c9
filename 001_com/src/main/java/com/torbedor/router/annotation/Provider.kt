package com.torbedor.router.annotation

/** The router path of a provider. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Provider(val path: String)
