package com.torbedor.app.shortvideo.shortcut

import com.torbedor.eva.main.api.provider.IMainProvider
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.utils.ContextUtils
import com.torbedor.utils.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Whether the app runs in teenager mode. */
val IMainProvider.isInTeenagerMode: Boolean
    get() = isInTeenagerMode()

/** Opens the player at the play watched last, or the theater when there is none. */
suspend fun continuePlay() {
    val last = IMine.insOrNull()?.getLatestPlayedCollection()
    withContext(Dispatchers.Main) { ShortCutManager.goEpisodesPlay(last) }
}

/** Empties the app's cache folders and the mine page's caches, then says so. */
suspend fun cleanCache() {
    val context = ContextUtils.getContext() ?: return
    withContext(Dispatchers.IO) {
        listOfNotNull(context.cacheDir, context.externalCacheDir, context.codeCacheDir).forEach { dir ->
            dir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }
    withContext(Dispatchers.Main) {
        IMine.insOrNull()?.cleanCache()
        ToastUtil.showShort("缓存已清理")
    }
}
