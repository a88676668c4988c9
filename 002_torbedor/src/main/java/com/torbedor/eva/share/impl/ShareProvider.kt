/*
 * Builds a WeChat share for a play. A main-thread coroutine fetches the share link base from the
 * server on the IO dispatcher. If no link comes back, it tells the listener the share failed.
 * Otherwise it adds the play id and episode order to the link and hands a ShareBean to WXShare.
 */
package com.torbedor.eva.share.impl

import android.content.Context
import com.torbedor.app.net.api.http
import com.torbedor.base.appendParams
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.share.api.IShareProvider
import com.torbedor.eva.share.api.ShareBean
import com.torbedor.eva.share.api.ShareEventListener
import com.torbedor.router.annotation.Provider
import com.torbedor.utils.LOG
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Shares a play to a WeChat chat: the link's base comes from the server, the play's id and episode go with it. */
@Provider(path = IShareProvider.PATH)
class ShareProvider : IShareProvider {
    /**
     * SupervisorJob keeps one failed share from cancelling the scope for later shares.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun shareVideo(context: Context, video: ExternalVideoModel, listener: ShareEventListener?) {
        scope.launch {
            val link = withContext(Dispatchers.IO) {
                // A thrown request is logged and turned into null, so it ends the same way as a
                // missing url.
                runCatching {
                    http().request<ShareInfoBean>(ShareInfoBean::class.java, ShareDialogUrlBuilder(URL.URL_SHARE_GET, ShareUrlParamsBuilder))
                }.onFailure { LOG.E("ShareProvider", "share link: ${it.message}") }.getOrNull()?.url
            }
            // Both null and empty links end here: the listener hears onShareFail and nothing is
            // sent.
            if (link.isNullOrEmpty()) {
                listener?.onShareFail()
                return@launch
            }
            val info = video.collectionInfo
            // The collection's cover wins over the video's own cover. A missing collection leaves
            // the play id empty in the link and the title null.
            val bean = ShareBean(
                shareUrl = link.appendParams("short_play_id=${info?.playId.orEmpty()}&order=${video.episodesOrder}"),
                title = info?.playName,
                desc = video.desc,
                imgUrl = info?.cover ?: video.coverUrl,
            )
            WXShare.shareToWeiXin(context, bean, listener)
        }
    }
}
