package com.torbedor.eva.mine.constant

import com.torbedor.app.net.api.IHttp
import com.torbedor.app.net.api.http

/** The H5 pages the mine module opens, on the app's H5 host. */
object MineUrls {
    const val PATH_VIP_MEMBER_CENTER = "/paid-playlet/xianying/vip.html"
    const val PATH_RECHARGE_RECORD = "/paid-playlet/xianying/recharge-record.html"
    const val PATH_RECHARGE = "/paid-playlet/xianying/recharge.html"
    const val PATH_CUSTOMER_SERVICE = "/paid-playlet/xianying/customer-service.html"
    const val PATH_FEEDBACK = "/paid-playlet/xianying/feedback.html"

    fun h5(path: String): String = http().getHostPath(IHttp.Host.H5) + path
}
