package com.torbedor.utils;

/** Facts about the app build. */
public class APPUtil {
    /** The app's version code, as in the manifest. */
    public static final int VERSION_CODE = 30072;

    /** Whether this is a debug build (extra logs); the shipped build is not. */
    public static final boolean IS_DEBUG = false;
}
