package com.cy.common.base.load

import com.cy.common.base.constant.Error

/** The result of one ad load. */
interface IAdLoadListener<T> {
    fun onAdFetched(ad: T) {}

    fun onFail(error: Error) {}
}
