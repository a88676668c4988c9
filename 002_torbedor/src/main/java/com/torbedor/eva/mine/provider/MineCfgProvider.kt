package com.torbedor.eva.mine.provider

import com.torbedor.eva.mine.constant.MineUrls
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.mine.api.provider.IMineCfgProvider

/** The mine module's configuration: the WeChat app id and its H5 pages on the app's H5 host. */
@Module("mine")
@Route(path = IMineCfgProvider.PATH)
class MineCfgProvider : IMineCfgProvider {
    override val wxAppId: String = "YOUR_WX_APP_ID"
    override val urlVIPMemberCenter: String get() = MineUrls.h5(MineUrls.PATH_VIP_MEMBER_CENTER)
    override val urlRechargeRecord: String get() = MineUrls.h5(MineUrls.PATH_RECHARGE_RECORD)
    override val urlRecharge: String get() = MineUrls.h5(MineUrls.PATH_RECHARGE)
}
