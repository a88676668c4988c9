package com.cy.library.autowired.api

/** Marks a class that ProviderManager creates by name as the implementation of an interface. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Implementation
