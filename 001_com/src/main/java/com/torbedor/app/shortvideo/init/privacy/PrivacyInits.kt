package com.torbedor.app.shortvideo.init.privacy

import android.app.Application
import com.torbedor.app.account.impl.VisitorAccount
import com.torbedor.app.shortvideo.event.updateInitAppData
import com.torbedor.app.shortvideo.init.Initializer
import com.torbedor.app.shortvideo.init.vod.VodInit
import com.torbedor.shortplay.ad.api.IAdProvider

/** Runs once the network may be used (after the privacy dialog, whatever its answer). */
object NetworkAgreedInit : Initializer() {
    override fun onInit(app: Application) {
        updateInitAppData { if (it.startType == null) it.startType = "cold" }
        VisitorAccount.refreshVip()
    }
}

/** Runs when the user agrees in the privacy dialog: the SDKs that need consent start. */
object PrivacyAgreedInit : Initializer() {
    override fun onInit(app: Application) {
        VodInit.init(app)
        IAdProvider.insOrNull()?.initSdk(app)
    }
}

/** Runs on a start where privacy was agreed before: the same SDKs start without a dialog. */
object PrivacyDisAgreedInit : Initializer() {
    override fun onInit(app: Application) {
        NetworkAgreedInit.init(app)
        VodInit.init(app)
    }
}
