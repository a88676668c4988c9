/*
 * Process-wide application provider. Text given to updateClipboardData is published unconsumed in
 * clipboardData and persisted; consumeClipboardData marks matching text consumed and empties the
 * system clipboard, and after a restart the persisted text is reloaded already marked consumed. It
 * also maps initAppData start strings to enums, resolves plugin aliases, holds the main-started
 * flag and can restart the app.
 */
package com.torbedor.app.shortvideo.provider

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import com.torbedor.app.shortvideo.EvaApplication
import com.torbedor.app.shortvideo.event.initAppData
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.base.bean.ClipboardData
import com.torbedor.base.provider.AppStartSource
import com.torbedor.base.provider.AppStartType
import com.torbedor.base.provider.IApplicationProvider
import com.torbedor.mmkvstore.KVStorage
import com.torbedor.utils.LOG
import kotlinx.coroutines.flow.MutableStateFlow

object ApplicationProviderObj : KVStorage(), IApplicationProvider {

    const val KEY_LAST_CLIPBOARD_WORD = "key_last_clipboard_word"
    const val KV_CONFIG_NAME = "application_cache_config"

    const val TAG = "IApplicationProvider"

    /**
     * Memory-only flag, so it is false again in each new process.
     */
    private var hasMainStarted: Boolean = false

    //剪切板复制内容
    @JvmField
    val clipboardData: MutableStateFlow<ClipboardData> = MutableStateFlow(
        // 读取上次进程保存的剪切板内容
        ClipboardData(
            obtainSP(KV_CONFIG_NAME).getString(KEY_LAST_CLIPBOARD_WORD, "") ?: "",
            true
        )
    )

    /**
     * Writes one string through the editor for the same store that clipboardData reads at
     * start-up.
     */
    private fun save(key: String, value: String) {
        val editor = obtainEditor(KV_CONFIG_NAME)
        editor.putString(key, value)
        doCommit(editor)
    }

    /**
     * Only the persisted copy is blanked; the current clipboardData value is left as it is.
     */
    override fun clearClipboardData() {
        LOG.D(TAG, "clipboard clearClipboardData")
        save(KEY_LAST_CLIPBOARD_WORD, "")
    }

    @SuppressLint("隐私-剪切板-写入")
    override fun consumeClipboardData(context: Context, content: String) {
        LOG.D(TAG, "clipboard consumeClipboardData, content:$content")

        val data = clipboardData.value
        // Acts only when content equals the text currently held; a different string leaves both
        // the flow and the system clipboard untouched.
        if (data != null && data.content == content) {
            clipboardData.value = data.copy(consume = true)
            val clipboardManager =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // Replaces the system clipboard with an empty plain-text clip, so a later read of the
            // system clipboard no longer returns this text.
            clipboardManager?.setPrimaryClip(ClipData.newPlainText("", ""))
        }
    }

    override fun getAppStartSource(): AppStartSource {
        // Unrecognised or missing start sources fall back to ICON.
        return when (initAppData.startSource) {
            "icon" -> AppStartSource.ICON
            "push" -> AppStartSource.PUSH
            "notification" -> AppStartSource.NOTIFICATION
            "deeplink" -> AppStartSource.DEEPLINK
            else -> AppStartSource.ICON
        }
    }

    override fun getAppStartType(): AppStartType {
        return when (initAppData.startType) {
            "cold" -> AppStartType.COLD
            "hot" -> AppStartType.HOT
            else -> AppStartType.HOT
        }
    }

    override fun getClipboardData(): ClipboardData? {
        return clipboardData.value
    }

    override fun getHasMainStarted(): Boolean {
        return hasMainStarted
    }

    override fun getLauncherActivity(): Class<*> {
        return MainActivity::class.java
    }

    override fun getPluginNameByAlias(alias: String): String {
        // Unknown aliases are returned unchanged, so a real plugin name passes straight through.
        return when (alias) {
            "AD" -> "pluginwebdiff_ad_xianying_eva"
            "MAIN" -> "pluginwebdiff_main_xianying_eva"
            else -> alias
        }
    }

    override fun relaunch(context: Context) {
        EvaApplication.coldLaunch = true
        // Runs 300 ms later on the main thread; coldLaunch is set even if no launch intent exists
        // and nothing restarts.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(
            {
                context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                    // makeRestartActivityTask adds new-task and clear-task flags, so the launcher
                    // activity starts in a fresh task; finishAffinity then closes the caller's
                    // task when the context is an Activity.
                    Intent.makeRestartActivityTask(it.component)?.let {
                        context.startActivity(it)
                        (context as? Activity)?.also {
                            ActivityCompat.finishAffinity(it)
                        }
                    }
                }
            }, 300
        )
    }

    override fun setHasMainStarted(hasMainStarted: Boolean) {
        this.hasMainStarted = hasMainStarted
    }

    override fun updateClipboardData(content: String) {
        LOG.D(TAG, "clipboard updateClipboardData, content:$content")

        // Empty text is ignored; otherwise it is published as unconsumed and persisted for the
        // next process.
        if (content.isNotEmpty()) {
            clipboardData.value = ClipboardData(content, false)
            save(KEY_LAST_CLIPBOARD_WORD, content)
        }
    }
}
