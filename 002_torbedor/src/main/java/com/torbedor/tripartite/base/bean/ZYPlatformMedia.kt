package com.torbedor.tripartite.base.bean

/** The platform a payment went through. */
enum class ZYPlatformMedia { WEIXIN, ALIPAY }
