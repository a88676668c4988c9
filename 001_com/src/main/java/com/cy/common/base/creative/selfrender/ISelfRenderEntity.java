package com.cy.common.base.creative.selfrender;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cy.common.base.creative.IAdEntity;
import com.cy.common.base.creative.reward.IVideoAdListener;

import java.util.List;

/** A loaded ad whose view the app lays out itself from its texts, images and video. */
public interface ISelfRenderEntity extends IAdEntity {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImageUrl();

    String getCreativeText();

    int getImageMode();

    boolean isVideoAd();

    void setSoundMute(boolean mute);

    /** The network's container, to wrap the ad's views. */
    ViewGroup getSDKViewGroup(Context context);

    View getVideoView(Context context);

    /** Registers the laid-out views: clicks and exposure are then reported to the listeners. */
    void registerViewForInteraction(Activity activity, ViewGroup container, List<View> clickViews,
                                    List<View> creativeViews, ISelfRenderInteractionListener listener,
                                    IVideoAdListener<ISelfRenderEntity> videoListener);
}
