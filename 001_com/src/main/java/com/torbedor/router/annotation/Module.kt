package com.torbedor.router.annotation

/** The module (plugin part) a routed class belongs to. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Module(val value: String)
