// Stand-in for the plugin-side RePlugin API under its short name (com.qihoo360.replugin.c): delegates to RePlugin.
package com.qihoo360.replugin;

import android.content.Context;
import android.content.Intent;

public class c {
    public static Context getPluginContext() {
        return RePlugin.getPluginContext();
    }

    public static Context getHostContext() {
        return RePlugin.getHostContext();
    }

    public static Intent createIntent(String pluginName, String className) {
        return RePlugin.createIntent(pluginName, className);
    }

    public static boolean startActivity(Context context, Intent intent) {
        return RePlugin.startActivity(context, intent);
    }
}
