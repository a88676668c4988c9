package com.torbedor.eva.share.api

import android.content.Context
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.router.api.IProvider
import com.torbedor.router.api.insOrNull

/** Shares a short play (to WeChat). */
interface IShareProvider : IProvider {

    /** Shares [video]'s play with the server's share link; [listener] hears how it ended. */
    fun shareVideo(context: Context, video: ExternalVideoModel, listener: ShareEventListener? = null)

    companion object {
        const val PATH = "/plugin/MAIN/share/ShareProvider"

        fun insOrNull(): IShareProvider? = insOrNull(IShareProvider::class, PATH)
    }
}
