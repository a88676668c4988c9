/*
 * Checks and requests Android runtime permissions, callable from Java as static methods.
 * hasPermissions is true only when every listed permission is granted, so an empty list gives
 * true; requestPermissions logs the rationale and asks through the fragment, whose result callback
 * receives requestCode.
 */
package com.torbedor.app.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.torbedor.utils.LOG

/** Runtime permissions: check and ask. */
object EasyPermissions {
    @JvmStatic
    fun hasPermissions(context: Context, vararg perms: String): Boolean =
        perms.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun requestPermissions(fragment: Fragment, rationale: String, requestCode: Int, vararg perms: String) {
        LOG.D("EasyPermissions", "request ${perms.joinToString()}: $rationale")
        fragment.requestPermissions(perms, requestCode)
    }
}
