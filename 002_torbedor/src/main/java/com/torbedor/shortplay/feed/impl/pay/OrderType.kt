package com.torbedor.shortplay.feed.impl.pay

/** What an order buys: a VIP card, coins, or a whole play. */
enum class OrderType { VIP, RECHARGE, ALLBUY }
