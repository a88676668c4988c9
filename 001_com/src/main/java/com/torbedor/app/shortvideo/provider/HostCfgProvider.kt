/*
 * Router-registered provider of H5 page paths for the VIP and welfare pages; the public getters
 * forward to the nested HostProviderObjImp singleton, which returns fixed relative paths under the
 * xianying paid-playlet directory.
 */
package com.torbedor.app.shortvideo.provider

import com.torbedor.eva.hoist.api.IHoistCfgProvider
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route

@Module("main")
@Route(path = "/main/main/HoistCfgProvider")
class HostCfgProvider : IHoistCfgProvider {

    private val delegate = HostProviderObjImp

    object HostProviderObjImp : IHoistCfgProvider {

        override fun getVipPath(): String {
            return "/paid-playlet/xianying/vip.html"
        }

        override fun getWelfarePath(): String {
            return "/paid-playlet/xianying/welfare.html"
        }
    }

    override fun getVipPath(): String {
        return delegate.getVipPath()
    }

    override fun getWelfarePath(): String {
        return delegate.getWelfarePath()
    }

}
