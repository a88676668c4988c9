/*
 * Follows the foreground activity once it is registered as a lifecycle callback: each resume
 * replaces a volatile pair of class name and title, which getCurrentOnResumePageInfo returns. Both
 * parts are null until the first resume.
 */
package com.torbedor.app.shortvideo.init.track

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Knows the page (activity) in front: its class name and title. */
object SensorTrack : Application.ActivityLifecycleCallbacks {
    @Volatile
    private var current: Pair<String?, String?> = Pair(null, null)

    fun getCurrentOnResumePageInfo(): Pair<String?, String?> = current

    override fun onActivityResumed(activity: Activity) {
        // One assignment replaces both values, so readers never pair one activity's name with
        // another's title.
        current = Pair(activity.javaClass.name, activity.title?.toString())
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
