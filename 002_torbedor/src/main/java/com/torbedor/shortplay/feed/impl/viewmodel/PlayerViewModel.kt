/*
 * Sends the player page's collect, like, follow and share actions as POST requests and fetches an
 * episode's play URL again. Each call starts on viewModelScope, with the network call on
 * Dispatchers.IO. Each POST carries the account name as "usr". Every POST except the share count
 * writes whether it succeeded into the given BlockManager under its result key, where the item's
 * blocks read it. getVideoUrl instead updates, in place, the ExternalVideoModel that the
 * BlockManager holds. With a null BlockManager the request is still sent, but the result goes
 * nowhere.
 */
package com.torbedor.shortplay.feed.impl.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbedor.app.account.api.account
import com.torbedor.app.net.api.Method
import com.torbedor.app.net.api.httpGeneric
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.utils.LOG
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The player page's user actions that go to the server: collect, like, follow, share count, and
 * a fresh play URL. Each answer is put into the item's [BlockManager] under "<action>_result"
 * (true on success), which its blocks turn into their result callbacks.
 */
class PlayerViewModel : ViewModel() {

    fun collect(authorCode: String?, playId: String?, source: String? = null, blockManager: BlockManager?, position: Int = 0) {
        // Success lands under "collect_result", while unCollect uses "cancel_collect_result", so
        // the two answers never share a key.
        post(URL_COLLECT_ADD, mapOf("play_id" to playId), blockManager, "collect_result")
    }

    fun unCollect(authorCode: String?, playId: String?, source: String? = null, blockManager: BlockManager?) {
        post(URL_COLLECT_CANCEL, mapOf("play_id" to playId), blockManager, "cancel_collect_result")
    }

    /** [target] is the episode, "playId_order". */
    fun like(authorCode: String?, target: String?, blockManager: BlockManager?) {
        post(URL_LIKE_ADD, mapOf("target" to target), blockManager, "like_result")
    }

    fun disLike(authorCode: String?, target: String?, blockManager: BlockManager?) {
        post(URL_LIKE_CANCEL, mapOf("target" to target), blockManager, "cancel_like_result")
    }

    fun follow(authorCode: String?, blockManager: BlockManager?) {
        post(URL_FOLLOW, mapOf("author_code" to authorCode), blockManager, "follow_result")
    }

    fun addShareCount(playId: String?, source: String?, chainId: String?, blockManager: BlockManager?) {
        // There is no result key, so a block never hears the share count's outcome; a failure is
        // only logged.
        post(URL_SHARE_ADD, mapOf("play_id" to playId, "chain_id" to chainId), blockManager, null)
    }

    /** Fetches episode [vid] again and takes its newer URL into the item's video. */
    fun getVideoUrl(vid: String?, blockManager: BlockManager?) {
        if (vid.isNullOrEmpty()) return
        viewModelScope.launch {
            // A failed request is logged and ends the coroutine. A successful one is applied only
            // if the BlockManager still holds the same vid, so an answer that arrives after the
            // item has moved to another episode is dropped.
            val fresh = withContext(Dispatchers.IO) {
                runCatching {
                    URL_VIDEO_URL.httpGeneric<ExternalVideoModel> {
                        setParams(mapOf("usr" to account().name, "vid" to vid))
                    }
                }.onFailure { LOG.E(TAG, "video url failed: ${it.message}") }.getOrNull()
            } ?: return@launch
            (blockManager?.getData(VideoModel::class.java) as? ExternalVideoModel)
                ?.takeIf { it.vid == vid }?.update(fresh)
        }
    }

    private fun post(url: String, params: Map<String, String?>, blockManager: BlockManager?, resultKey: String?) {
        viewModelScope.launch {
            val ok = withContext(Dispatchers.IO) {
                runCatching {
                    url.httpGeneric<Any> {
                        setMethod(Method.POST)
                        // Null values are dropped rather than sent. "usr" is added last, so it
                        // wins over any "usr" in params. For example, play_id=null gives only
                        // {usr=name}.
                        setParams(params.filterValues { it != null }.mapValues { it.value!! } + ("usr" to account().name))
                    }
                }.onFailure { LOG.E(TAG, "$url failed: ${it.message}") }.isSuccess
            }
            // ok is true whenever httpGeneric returned without throwing; the answer's body is not
            // looked at. This put runs back on the main dispatcher.
            if (resultKey != null) blockManager?.putData(resultKey, ok)
        }
    }

    companion object {
        private const val TAG = "PlayerViewModel"
        const val URL_COLLECT_ADD = "/usercenter/collect/add"
        const val URL_COLLECT_CANCEL = "/usercenter/collect/cancel"
        const val URL_LIKE_ADD = "/usercenter/like/add"
        const val URL_LIKE_CANCEL = "/usercenter/like/cancel"
        const val URL_FOLLOW = "/usercenter/follow"
        const val URL_SHARE_ADD = "/usercenter/share/add"
        const val URL_VIDEO_URL = "/video/client/short_play/video_url"
    }
}
