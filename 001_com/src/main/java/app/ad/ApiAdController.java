package app.ad;

import android.app.Activity;

import com.torbedor.ireader.zyadsdk.ads.model.LoadApiAdParams;

/**
 * Ad contract: load by loadAD or loadWithParams, show in an Activity, and query hasShown
 * afterwards.
 */
public interface ApiAdController {
    /**
     * 通过参数加载广告
     *
     * @param params 加载参数实例
     */
    void loadWithParams(LoadApiAdParams params);

    /**
     * 是否已经展示过广告
     *
     * @return true 表示已经展示过
     */
    boolean hasShown();

    /**
     * 加载广告数据
     */
    void loadAD();

    void setBidId(String bidId);

    void setBookId(String mBookId);

    void setVolumeOn(boolean isVolumeOn);

    /**
     * 展示广告
     *
     * @param activity 当前的Activity
     */
    void showAD(Activity activity);
}
