package com.torbedor.app.shortvideo;

import android.app.Application;
import android.content.Context;

/** The app's Application: start-up times and the app instance. */
public class EvaApplication extends Application {
    public static long applicationAttachTime;
    public static long applicationOnCreateTime;
    public static boolean coldLaunch = true;
    private static EvaApplication instance;

    public static EvaApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        applicationAttachTime = System.currentTimeMillis();
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        applicationOnCreateTime = System.currentTimeMillis();
        super.onCreate();
        instance = this;
        com.torbedor.utils.ContextUtils.init(this);
    }
}
