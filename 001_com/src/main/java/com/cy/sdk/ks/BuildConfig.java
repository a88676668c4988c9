package com.cy.sdk.ks;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.cy.sdk.ks";
  public static final String BUILD_TYPE = "debug";
}
