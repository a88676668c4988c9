/*
 * Kotlin extension helpers for plugin UI code. They resolve resource IDs through the RePlugin
 * plugin context, open episode playback through a router provider, change private ProgressBar and
 * TabLayout fields by reflection, and load images with a default cover fallback.
 */
package com.torbedor.shortplay.collect.impl

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar

import com.google.android.material.tabs.TabLayout
import com.qihoo360.replugin.RePlugin
import com.torbedor.app.image.api.loadImage
import com.torbedor.router.api.Router
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider

/**
 * The ID is resolved against the plugin's resources, so it must belong to the plugin.
 */
fun Int.getColor(): Int = RePlugin.getPluginContext().resources.getColor(this)

fun Int.getDrawable(): Drawable = RePlugin.getPluginContext().resources.getDrawable(this)

/**
 * The receiver is the drama id, passed on as a string. When the router returns no IPlayerProvider,
 * nothing happens.
 */
fun Int.gotoPlay(epsoideId: Int = 1) {
    val id = this
    (Router.getInstance().getProvider("/plugin/MAIN/feed/PlayerProvider") as? IPlayerProvider)?.run {
        goEpisodesPlay(epsoideId,id.toString())
    }
}

/**
 * 通过反射修改ProgressBar的mDuration，失败时忽略。
 */
@SuppressLint("SoonBlockedPrivateApi")
fun ProgressBar.setDuration(duration: Int) {
    runCatching {
        this.javaClass.getDeclaredField("mDuration").run {
            // Needed because the field is private. Any reflection failure is swallowed by
            // runCatching.
            isAccessible = true
            set(this@setDuration, duration)
        }
    }
}
/**
 * 通过反射修改padding,在tabLayout.requestLayout()之后有效。
 */
fun TabLayout.setTabPadding(padding: Int) {
    // All four fields share one runCatching. If one fails, the later fields are skipped and
    // requestLayout is not called, but fields already set keep their new values.
    runCatching {
        this.setTabPaddingField(padding, "tabPaddingStart")
        this.setTabPaddingField(padding, "tabPaddingTop")
        this.setTabPaddingField(padding, "tabPaddingEnd")
        this.setTabPaddingField(padding, "tabPaddingBottom")
    }
        .onSuccess {
            requestLayout()
        }
}

private fun TabLayout.setTabPaddingField(padding: Int, name: String) {
    // getDeclaredField searches only the runtime class itself, so a TabLayout subclass makes this
    // lookup throw.
    this.javaClass.getDeclaredField(name).run {
        isAccessible = true
        set(this@setTabPaddingField, padding)
    }
}

fun View.zyloadImage(key: Any?) {
    // The lambda builds the default cover drawable from the plugin's resources for loadImage.
    loadImage(this, key) { getDrawable(R.drawable.cp_default_cover) }
}
