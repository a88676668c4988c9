package com.torbedor.eva.web.api

import com.torbedor.router.api.Router

/** In-app H5 pages. */
interface IWebProvider {
    fun startToH5(url: String?, title: String?, showNav: Boolean)

    companion object {
        const val PATH = "/main/web/provider/"

        fun insOrNull(): IWebProvider? = Router.getInstance().getProvider(PATH) as? IWebProvider
    }
}

/** The registered web provider. */
fun webProvider(): IWebProvider = IWebProvider.insOrNull() ?: error("no IWebProvider at ${IWebProvider.PATH}")
