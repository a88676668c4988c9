/*
 * Holds the details of a download ad's app as plain fields with getters and setters and no
 * validation. Every field starts null, or 0 for the size, until its setter runs.
 */
package com.cy.common.base.creative;

/** The app behind a download ad. */
public class AppInfo {
    private String appName;
    private String versionName;
    /**
     * A long, so sizes above the int limit of about 2 GB still fit.
     */
    private long packageSizeBytes;
    private String authorName;
    private String permissionsUrl;
    private String privacyAgreement;
    private String functionDescUrl;

    public String getAppName() { return appName; }

    public void setAppName(String appName) { this.appName = appName; }

    public String getVersionName() { return versionName; }

    public void setVersionName(String versionName) { this.versionName = versionName; }

    public long getPackageSizeBytes() { return packageSizeBytes; }

    public void setPackageSizeBytes(long packageSizeBytes) { this.packageSizeBytes = packageSizeBytes; }

    public String getAuthorName() { return authorName; }

    public void setAuthorName(String authorName) { this.authorName = authorName; }

    public String getPermissionsUrl() { return permissionsUrl; }

    public void setPermissionsUrl(String permissionsUrl) { this.permissionsUrl = permissionsUrl; }

    public String getPrivacyAgreement() { return privacyAgreement; }

    public void setPrivacyAgreement(String privacyAgreement) { this.privacyAgreement = privacyAgreement; }

    public String getFunctionDescUrl() { return functionDescUrl; }

    public void setFunctionDescUrl(String functionDescUrl) { this.functionDescUrl = functionDescUrl; }
}
