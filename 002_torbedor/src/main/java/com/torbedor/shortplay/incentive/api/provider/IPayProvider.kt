package com.torbedor.shortplay.incentive.api.provider

import android.app.Activity
import android.os.Bundle
import com.torbedor.router.api.Router

/** Payment pages. */
interface IPayProvider {
    /** Opens the pay H5 page [url] titled [title]. */
    fun startToPayH5(activity: Activity, title: String, url: String, extra: Bundle?)

    companion object {
        const val PATH = "/plugin/MAIN/incentive/PayProvider"

        fun insOrNull(): IPayProvider? = Router.getInstance().getProvider(PATH) as? IPayProvider
    }
}
