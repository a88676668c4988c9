/*
 * Two maps keyed by tag hold the WebView and the last URL requested for it, so each tag gets one
 * WebView that later preloads reuse.
 */
package com.torbedor.base.web

import android.annotation.SuppressLint
import android.content.Context
import android.content.MutableContextWrapper
import android.webkit.WebView
import com.torbedor.utils.LOG

/** Keeps one WebView per tag that has already started loading its page, to be shown later. */
object PreloadWebview {
    enum class PreloadTag(val value: String) { WELFARE("welfare") }

    private val views = HashMap<String, WebView>()
    private val urls = HashMap<String, String>()

    @SuppressLint("SetJavaScriptEnabled")
    @JvmStatic
    fun preload(context: Context, url: String, tag: String) {
        // Asking again for the URL already loaded under a tag does nothing; a different URL
        // reloads the same WebView.
        if (urls[tag] == url) return
        LOG.D("PreloadWebview", "preload $tag: $url")
        val webView = views.getOrPut(tag) {
            // Built on the application context inside a MutableContextWrapper, so the view holds
            // no activity and its base context can be swapped later.
            WebView(MutableContextWrapper(context.applicationContext)).apply { settings.javaScriptEnabled = true }
        }
        urls[tag] = url
        webView.loadUrl(url)
    }
}
