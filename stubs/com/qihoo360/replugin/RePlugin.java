// Stand-in for the RePlugin plugin framework (com.qihoo360.replugin.RePlugin): no plugins are installed;
// the plugin context is the app's own context, whose resources hold the layouts.
package com.qihoo360.replugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.torbedor.utils.ContextUtils;

public class RePlugin {
    /** The app's context: plugin code inflates and reads resources through it. */
    public static Context getPluginContext() {
        return ContextUtils.getContext();
    }

    /** The host app's context: the app's own, plugins being part of it here. */
    public static Context getHostContext() {
        return ContextUtils.getContext();
    }

    /** No plugin is installed here, so every version is -1. */
    public static int getPluginVersion(String pluginName) {
        return -1;
    }

    /** An intent to the class, which lives in the app itself. */
    public static Intent createIntent(String pluginName, String className) {
        Context ctx = getPluginContext();
        return new Intent().setComponent(new ComponentName(ctx.getPackageName(), className));
    }

    public static boolean startActivity(Context context, Intent intent) {
        context.startActivity(intent);
        return true;
    }
}
