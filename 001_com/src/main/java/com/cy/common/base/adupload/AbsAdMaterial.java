/*
 * Base for the material taken from a network's ad. Subclasses fill the protected fields and
 * override the getters whose defaults here are null, false or 0. toLogString reads everything
 * through the getters, so overrides shape the logged JSON. reportMaterialFailure forwards a cause
 * with the wrapped entity to the tech trace.
 */
package com.cy.common.base.adupload;

import com.cy.common.base.adupload.bean.AdUploadTechTrace;
import com.cy.common.base.creative.IAdEntity;

import org.json.JSONObject;

/** The material of a shown or clicked ad, read from the network's raw ad data, for the ad upload. */
public abstract class AbsAdMaterial {
    protected JSONObject materialJson;
    protected JSONObject adJson;
    protected String packageName;
    protected String deepLink;
    protected String deeplinkUrl;
    protected String description;
    protected String landingUrl;
    protected String materialContent;
    protected String adJsonString;
    protected String title;
    protected String videoUrl;
    protected String materialId;
    protected int ecpm;
    protected int platform;
    /**
     * May be null; toLogString then logs no source, and reportMaterialFailure passes null on.
     */
    protected IAdEntity adEntity;

    public AbsAdMaterial(IAdEntity adEntity) {
        this.adEntity = adEntity;
    }

    public IAdEntity getAdEntity() { return adEntity; }

    public String getSdkVersion() { return null; }

    /**
     * Both version getters give the same value unless a subclass overrides this one separately.
     */
    public String getAdSdkVersion() { return getSdkVersion(); }

    public String getPackageName() { return packageName; }

    public String getDeepLink() { return deepLink; }

    public String getDeeplinkUrl() { return deeplinkUrl; }

    public String getDescription() { return description; }

    public String getLandingUrl() { return landingUrl; }

    public String getAppStoreLink() { return null; }

    public String getMarketUrl() { return null; }

    public String getMaterialContent() { return materialContent; }

    public String getAdJsonString() { return adJsonString; }

    public String getTitle() { return title; }

    public String getPluginVersion() { return null; }

    public String getVideoUrl() { return videoUrl; }

    public String getMaterialId() { return materialId; }

    public int getPlatform() { return platform; }

    public int getType() { return 2; }

    /**
     * The only abstract member; toLogString calls it, so every subclass has to answer it.
     */
    public abstract int getEcpm();

    public int getAdFormat() { return 0; }

    /**
     * Follows the ad format, which is 0 in this class.
     */
    public int getMaterialType() { return getAdFormat(); }

    public boolean isDownloadAd() { return false; }

    public boolean isH5Ad() { return false; }

    public boolean hasAppInfo() { return false; }

    public void reportMaterialFailure(String cause) {
        AdUploadTechTrace.Companion.reportMaterialFailure(adEntity, cause);
    }

    /**
     * Alias of reportMaterialFailure, so overriding that method changes both.
     */
    public void reportMaterialFailed(String cause) {
        reportMaterialFailure(cause);
    }

    /** The material as one JSON line, for the log and the upload. */
    public String toLogString() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so null fields simply do not
            // appear in the output.
            json.put("source", adEntity == null ? null : adEntity.getAdSource());
            json.put("platform", getPlatform());
            json.put("type", getType());
            json.put("format", getMaterialType());
            json.put("ecpm", getEcpm());
            json.put("title", getTitle());
            json.put("description", getDescription());
            json.put("landing_url", getLandingUrl());
            json.put("package_name", getPackageName());
            json.put("download", isDownloadAd());
        } catch (Exception ignored) {
        }
        return json.toString();
    }
}
