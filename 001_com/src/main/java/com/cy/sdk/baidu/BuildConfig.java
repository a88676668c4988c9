package com.cy.sdk.baidu;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.cy.sdk.baidu";
    public static final String BUILD_TYPE = "debug";
}
