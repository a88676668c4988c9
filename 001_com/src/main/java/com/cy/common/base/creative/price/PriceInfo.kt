package com.cy.common.base.creative.price

enum class PriceType { Normal, Bidding }

/** An ad's price (in cents) and how it was set. */
class PriceInfo(val price: Double, val type: PriceType) {
    constructor(price: Int, type: PriceType) : this(price.toDouble(), type)

    override fun toString(): String = "PriceInfo($price, $type)"
}
