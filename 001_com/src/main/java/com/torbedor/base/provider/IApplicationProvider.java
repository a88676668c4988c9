/*
 * Declares app-wide state. It covers a pending clipboard word that can be updated, read, consumed
 * or cleared, how the process was started, a main-started flag with its setter, the launcher
 * class, plugin-name lookup by alias and a relaunch. The implementation keeps all of it.
 */
package com.torbedor.base.provider;

import android.content.Context;

import com.torbedor.base.bean.ClipboardData;

/** The application's own state: clipboard word, start source and type, launcher, plugin names. */
public interface IApplicationProvider {
    String PATH = "/main/main/Application";

    void clearClipboardData();

    void consumeClipboardData(Context context, String content);

    AppStartSource getAppStartSource();

    AppStartType getAppStartType();

    ClipboardData getClipboardData();

    boolean getHasMainStarted();

    void setHasMainStarted(boolean hasMainStarted);

    Class<?> getLauncherActivity();

    String getPluginNameByAlias(String alias);

    void relaunch(Context context);

    void updateClipboardData(String content);
}
