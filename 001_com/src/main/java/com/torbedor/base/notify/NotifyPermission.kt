package com.torbedor.base.notify

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.torbedor.app.track.IViewTrack
import com.torbedor.app.track.doTrackEvent
import com.torbedor.utils.ActivityStack
import com.torbedor.utils.LOG

/** Asks for the notification permission (Android 13+) once the main page is up. */
object NotifyPermission {
    private const val REQUEST_CODE = 1301

    @JvmStatic
    fun tryRequestNotifyPermission() {
        if (Build.VERSION.SDK_INT < 33) return
        val activity: Activity = ActivityStack.getInstance().topActivity ?: return
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) return
        LOG.D("NotifyPermission", "request")
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_CODE)
    }

    /** On a page shown while notifications are off: tracks the tip on [track] and asks for them. */
    @JvmStatic
    fun showNotifyPermissionTip(track: IViewTrack?) {
        val activity: Activity = ActivityStack.getInstance().topActivity ?: return
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) return
        track?.doTrackEvent("get_notify_permission_tip", null)
        tryRequestNotifyPermission()
    }
}
