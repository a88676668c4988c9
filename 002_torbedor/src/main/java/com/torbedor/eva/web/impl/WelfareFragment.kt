package com.torbedor.eva.web.impl

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.torbedor.app.net.api.IHttp
import com.torbedor.app.net.api.http
import com.torbedor.eva.hoist.api.IHoistCfgProvider
import com.torbedor.eva.mine.provider.MineProvider
import com.torbedor.eva.web.api.IWebProvider
import com.torbedor.router.annotation.Route

/**
 * Stand-in for the welfare page, an H5 page this build does not have: it hands the page's address
 * (the H5 host plus the welfare path) to the web provider, as the other H5 pages are opened, and
 * closes its container.
 */
@Route(path = MineProvider.PATH_WELFARE)
class WelfareFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = IHoistCfgProvider.insOrNull()?.getWelfarePath().orEmpty()
        IWebProvider.insOrNull()?.startToH5(http().getHostPath(IHttp.Host.H5) + path)
        activity?.finish()
    }
}
