/*
 * Gives every self-render ad defaults that a network subclass overrides: null texts and images,
 * zero sizes, the large-image mode and no download. isVideoAd is worked out from getImageMode, so
 * a subclass that reports a video mode turns it on without overriding it. The public
 * registerViewForInteraction is final and passes straight to registerViewForInteractionReal, which
 * subclasses fill in. The container, video and shake views are kept in fields that onDestroy
 * clears.
 */
package com.cy.common.base.creative.selfrender;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cy.common.base.creative.AbsAdEntity;
import com.cy.common.base.creative.AppInfo;
import com.cy.common.base.creative.reward.IVideoAdListener;
import com.cy.common.base.load.fetcher.FetcherLoadParam;

import java.util.List;

/** A self-render ad: the network subclass gives its texts, images, views and interaction. */
public abstract class BaseSelfRenderEntity extends AbsAdEntity implements ISelfRenderEntity {
    /**
     * Image modes that getImageMode returns; only the two video modes make isVideoAd true.
     */
    public static final int IMAGE_MODE_LARGE = 100;
    public static final int IMAGE_MODE_VIDEO = 102;
    public static final int IMAGE_MODE_VIDEO_VERTICAL = 103;
    public static final int IMAGE_MODE_VERTICAL_IMG = 106;

    protected View videoView;
    protected ViewGroup sdkViewGroup;
    protected View shakeView;
    /**
     * Starts muted until setSoundMute changes it.
     */
    protected boolean soundMute = true;

    public BaseSelfRenderEntity(FetcherLoadParam loadParam) {
        super(loadParam);
    }

    public String getAdSourceFromSdk() {
        return getAdSource();
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDesc() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    public List<String> getImageUrlList() {
        return null;
    }

    public int getAdLogo() {
        return 0;
    }

    @Override
    public int getImageMode() {
        return IMAGE_MODE_LARGE;
    }

    public int getHeight() {
        return 0;
    }

    public int getWidth() {
        return 0;
    }

    public boolean isDownLoadAd() {
        return false;
    }

    @Override
    public String getCreativeText() {
        // An empty string rather than null, unlike the other text getters here.
        return "";
    }

    @Override
    public boolean isVideoAd() {
        // For example, mode 103 gives true, and the default 100 gives false.
        int mode = getImageMode();
        return mode == IMAGE_MODE_VIDEO || mode == IMAGE_MODE_VIDEO_VERTICAL;
    }

    @Override
    public void setSoundMute(boolean mute) {
        soundMute = mute;
    }

    @Override
    public final void registerViewForInteraction(Activity activity, ViewGroup container, List<View> clickViews,
                                                 List<View> creativeViews, ISelfRenderInteractionListener listener,
                                                 IVideoAdListener<ISelfRenderEntity> videoListener) {
        // Being final, this entry point cannot be overridden; network code goes in
        // registerViewForInteractionReal, which does nothing by default.
        registerViewForInteractionReal(activity, container, clickViews, creativeViews, listener, videoListener);
    }

    public void registerViewForInteractionReal(Activity activity, ViewGroup container, List<View> clickViews,
                                               List<View> creativeViews, ISelfRenderInteractionListener listener,
                                               IVideoAdListener<ISelfRenderEntity> videoListener) {
    }

    public void resumeVideoPlay(IVideoAdListener<ISelfRenderEntity> videoListener) {
    }

    @Override
    public ViewGroup getSDKViewGroup(Context context) {
        // Built on the first call, with that caller's context, and reused after that, so each call
        // returns the same FrameLayout until onDestroy clears it.
        if (sdkViewGroup == null) sdkViewGroup = new FrameLayout(context);
        return sdkViewGroup;
    }

    @Override
    public View getVideoView(Context context) {
        return videoView;
    }

    public View getShakeView(Context context, int width, int height) {
        return null;
    }

    public AppInfo getAppInfo() {
        return null;
    }

    @Override
    public void onDestroy() {
        // With the references dropped, a later getSDKViewGroup builds a new container.
        videoView = null;
        sdkViewGroup = null;
        shakeView = null;
    }
}
