package com.torbedor.base.bean

/** The account's virtual money: coins and cash, as the server writes them. */
data class VirtualMoney(var coin: String? = null, var cash: String? = null)
