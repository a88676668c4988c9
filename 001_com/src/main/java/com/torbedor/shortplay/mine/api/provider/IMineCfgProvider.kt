package com.torbedor.shortplay.mine.api.provider

import com.torbedor.router.api.IProvider
import com.torbedor.router.api.insOrNull

/** The mine module's configuration: WeChat app id and the H5 pages it opens. */
interface IMineCfgProvider : IProvider {
    val wxAppId: String?
    val urlVIPMemberCenter: String?
    val urlRechargeRecord: String?
    val urlRecharge: String?

    companion object {
        const val PATH = "/plugin/MAIN/mine/MineCfgProvider"
    }
}

fun mineCfgOrNull(): IMineCfgProvider? = insOrNull(IMineCfgProvider::class, IMineCfgProvider.PATH)
