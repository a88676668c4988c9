package com.cy.common.base;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.cy.common.base";
    public static final String BUILD_TYPE = "debug";
    public static final String VERSION_NAME = "1206-bfdfe0db";
}
