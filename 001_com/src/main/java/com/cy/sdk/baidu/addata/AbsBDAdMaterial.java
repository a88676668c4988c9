/*
 * Base class for the Baidu ad material readers. Each subclass pulls the raw ad JSON into
 * materialJson, and these getters read short keys from it ("tit", "desc", "curl", "pk", "vurl",
 * "apo"/"page", "app_store_link"). Most getters overwrite an inherited cached field when material
 * is present; otherwise they return the earlier value, and they log it under the "ad_test" tag.
 * getType and isDownloadAd both use BDAdDataUtils.isActWithoutPackage, so an ad with act 1 and no
 * package is type 0 and also a download ad. The plugin version comes from jar manifests in the
 * app's app_baidu_sdk_remote directory.
 */
package com.cy.sdk.baidu.addata;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.sdk.api.AdSettings;
import com.cy.common.base.adupload.AbsAdMaterial;
import com.cy.common.base.adupload.AdMaUtils;
import com.cy.common.base.context.APPContext;
import com.cy.common.base.creative.IAdEntity;
import com.cy.library.logger.ADLog;

import java.io.File;
import java.util.jar.JarFile;

import org.json.JSONObject;

public abstract class AbsBDAdMaterial extends AbsAdMaterial {

    public AbsBDAdMaterial(IAdEntity entity) {
        super(entity);
    }

    /**
     * 广告物料SDK版本号 百度为直接读取
     */
    @Override
    public String getSdkVersion() {
        // The version is read straight from the SDK, not from the material.
        return AdSettings.getSDKVersion();
    }

    @Override
    public String getPackageName() {
        // optString returns "" for a missing key, so when material is present a missing "pk" sets
        // the cached name to empty rather than null.
        if (materialJson != null) {
            packageName = materialJson.optString("pk");
        }
        ADLog.i("ad_test", "bd_package_name:" + packageName);
        return packageName;
    }

    @Override
    public int getPlatform() {
        // Fixed platform code that every Baidu material shares.
        return 4;
    }

    /**
     * act 为 1 且无包名时返回 0；有 DP 返回 1；否则返回 2
     */
    @Override
    public int getType() {
        // The order of checks matters: the act-without-package check comes before the deep-link
        // check. For example, act 1 with no "pk" and a non-empty apo.page gives 0, not 1. Without
        // material the result is 2.
        if (materialJson != null) {
            if (BDAdDataUtils.isActWithoutPackage(materialJson)) {
                return 0;
            }
            // getDeepLink also updates the cached deepLink field as a side effect.
            if (!TextUtils.isEmpty(getDeepLink())) {
                return 1;
            }
        }
        return 2;
    }

    /**
     * dp 链接 <br/>
     * 	<p>
     * 	    针对百度SDK 本字段存储的是dp_url<br/>
     * 	</p>
     */
    @Override
    public String getDeepLink() {
        if (materialJson != null) {
            JSONObject apo = materialJson.optJSONObject("apo");
            // When "apo" is missing, the earlier deepLink value is kept.
            if (apo != null) {
                deepLink = apo.optString("page");
            }
        }
        ADLog.i("ad_test", "bd_dplink:" + deepLink);
        return deepLink;
    }

    /**
     * 针对百度：获取广告描述，对应 desc
     */
    @Override
    public String getDescription() {
        if (materialJson != null) {
            description = materialJson.optString("desc");
        }
        ADLog.i("ad_test", "bd_desc:" + description);
        return description;
    }


    /**
     * 针对百度：获取落地页链接，对应 curl
     */
    @Override
    public String getLandingUrl() {
        if (materialJson != null) {
            landingUrl = materialJson.optString("curl");
        }
        ADLog.i("ad_test", "bd_landing_url:" + landingUrl);
        return landingUrl;
    }

    /**
     * 针对百度：获取应用商店链接，对应 app_store_link
     */
    @Override
    public String getAppStoreLink() {
        // Unlike the other getters, this one caches nothing and returns null when there is no
        // material.
        if (materialJson != null) {
            return materialJson.optString("app_store_link");
        }
        return null;
    }

    @Override
    public boolean isDownloadAd() {
        if (materialJson != null) {
            return BDAdDataUtils.isActWithoutPackage(materialJson);
        }
        return false;
    }

    /**
     * 获取素材内容（原始数据包）
     */
    @Override
    public String getMaterialContent() {
        if (materialJson != null) {
            materialContent = materialJson.toString();
        }
        return materialContent;
    }

    /**
     * 广告标题
     */
    @Override
    public String getTitle() {
        if (materialJson != null) {
            title = materialJson.optString("tit");
        }
        ADLog.i("ad_test", "bd_title:" + title);
        return title;
    }

    /**
     * 读取 app_baidu_sdk_remote 目录下 jar 的 Implementation-Version
     */
    @Override
    public String getPluginVersion() {
        // The result stays null unless some jar yields a non-empty version.
        String appVersion = null;
        try {
            Context ctx = APPContext.INSTANCE.getApplication(); // 获取应用程序上下文
            if (ctx == null) {
                return null;
            }

            File filesDir = ctx.getFilesDir();
            if (filesDir.exists()) {
                // The parent of the files directory is the app's data directory, which holds the
                // app_baidu_sdk_remote folder.
                File  dataDir = filesDir.getParentFile();
                if (dataDir != null) {
                    if (dataDir.exists()) {
                        File genneralDir = new File(dataDir.getAbsolutePath() + "/app_baidu_sdk_remote");
                        if (genneralDir.exists()) {
                            File[] files = genneralDir.listFiles();
                            if (files != null) {
                                // listFiles gives no fixed order, so with several jars the first
                                // one in listing order that has a non-empty version wins.
                                for (File file : files) {
                                    String fileName = file.getName();
                                    if (fileName.endsWith(".jar")) {
                                        String jarDirStr = file.getAbsolutePath();
                                        if (!TextUtils.isEmpty(jarDirStr)) {
                                            // The jar is closed in finally so that the early
                                            // return still releases it. A jar without a manifest
                                            // makes getManifest return null, and the exception
                                            // that follows ends the whole scan in the outer catch.
                                            JarFile jarFile = new JarFile(jarDirStr);
                                            try {
                                                String version = jarFile.getManifest().getMainAttributes()
                                                        .getValue("Implementation-Version");
                                                if (!TextUtils.isEmpty(version)) {
                                                    return version;
                                                }
                                            } finally {
                                                jarFile.close();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return appVersion;
    }


    /**
     * 针对百度：获取视频链接
     */
    @Override
    public String getVideoUrl() {
        if (materialJson != null) {
            videoUrl = materialJson.optString("vurl");
        }
        ADLog.i("ad_test", "bd_vide:" + videoUrl);
        return videoUrl;
    }

    @Override
    public boolean hasAppInfo() {
        // Both pk and appname must be non-empty; the AdMaUtils.isEmpty check returns false first
        // when there is no material.
        if (AdMaUtils.isEmpty(materialJson)) {
            return false;
        }
        String pk = materialJson.optString("pk");
        String app_name = materialJson.optString("appname");
        if (!TextUtils.isEmpty(pk) && !TextUtils.isEmpty(app_name)) {
            return true;
        }
        return false;
    }

    @Override
    public abstract int getEcpm();


}
