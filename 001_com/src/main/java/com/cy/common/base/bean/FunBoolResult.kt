package com.cy.common.base.bean

/** A yes/no answer with its reason. */
data class FunBoolResult(val result: Boolean, val msg: String)
