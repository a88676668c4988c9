package com.torbedor.tripartite.pay.listener

import com.torbedor.tripartite.base.bean.ZYPlatformMedia

/** What the H5 recharge page tells the page that opened it. */
interface ZYPayListener {
    fun onActivityDestroyed()
    fun onError(platformMedia: ZYPlatformMedia?, code: String?, msg: String?)
    fun onAutoBuyClick(autoBuyStatus: Boolean)
    fun onBuyBookSucceed(bookId: String?)
    fun onSucceed(platformMedia: ZYPlatformMedia?, chargeType: String?)
}
