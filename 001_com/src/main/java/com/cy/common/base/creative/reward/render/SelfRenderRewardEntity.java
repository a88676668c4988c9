/*
 * Shows a self-render ad as a reward by laying an overlay across the activity's content view. A
 * caller's render can supply the layout and gets a close callback; without one, a black column
 * with the title, an optional video and an X button is built. Exposure reported by the ad fires
 * the expose and reward events and onRewardVerify. Closing removes the overlay and reports end and
 * close.
 */
package com.cy.common.base.creative.reward.render;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.common.base.creative.reward.BaseRewardEntity;
import com.cy.common.base.creative.reward.IRewardVideoListener;
import com.cy.common.base.creative.selfrender.ISelfRenderEntity;
import com.cy.common.base.creative.selfrender.ISelfRenderInteractionListener;
import com.cy.common.base.load.fetcher.FetcherLoadParam;

import java.util.Collections;

import kotlin.Unit;

/**
 * A self-render ad served as a reward: shown full-window on the activity, the reward is granted at exposure, and
 * closing reports completion and close.
 */
public class SelfRenderRewardEntity extends BaseRewardEntity<ISelfRenderEntity> {

    public SelfRenderRewardEntity(ISelfRenderEntity selfRenderAd, FetcherLoadParam loadParam) {
        super(loadParam);
        this.ad = selfRenderAd;
        // The price is read once here, so a price the wrapped ad sets later is not seen.
        setBiddingPrice(selfRenderAd.getBiddingPrice());
    }

    @Override
    public void showAd(Activity activity, IRewardVideoListener listener, IRewardSelfAdRender render) {
        super.showAd(activity, listener, render);
        ViewGroup root = activity.findViewById(android.R.id.content);
        FrameLayout layer = new FrameLayout(activity);
        // Shared by the X button and the render's close callback. It reports end before close and
        // tells the listener complete before close.
        Runnable close = () -> {
            root.removeView(layer);
            videoEndEvent();
            videoCloseEvent();
            if (interactionListener != null) {
                interactionListener.onVideoComplete();
                interactionListener.onVideoClose();
            }
        };
        View content = render == null ? null : render.render(activity, ad, () -> {
            close.run();
            return Unit.INSTANCE;
        });
        // With a custom render its whole view is the click target; the default layout narrows it
        // to the title.
        View clickView = content;
        if (content == null) {
            LinearLayout column = new LinearLayout(activity);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER);
            column.setBackgroundColor(Color.BLACK);
            TextView title = new TextView(activity);
            title.setText(ad.getTitle());
            title.setTextColor(Color.WHITE);
            column.addView(title);
            View video = ad.isVideoAd() ? ad.getVideoView(activity) : null;
            // Height 0 with weight 1 lets the video take the space the title leaves.
            if (video != null) column.addView(video, new LinearLayout.LayoutParams(-1, 0, 1f));
            TextView closeButton = new TextView(activity);
            closeButton.setText("X");
            closeButton.setTextColor(Color.WHITE);
            closeButton.setTag("ad_close");
            closeButton.setOnClickListener(v -> close.run());
            // Added to the layer before the container, which goes in at index 0, so the button
            // stays drawn on top.
            layer.addView(closeButton, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            content = column;
            clickView = title;
        }
        // The content goes inside the ad's own container, which is the view registered for
        // interaction below.
        ViewGroup container = ad.getSDKViewGroup(activity);
        container.addView(content, new ViewGroup.LayoutParams(-1, -1));
        layer.addView(container, 0, new FrameLayout.LayoutParams(-1, -1));
        root.addView(layer, new ViewGroup.LayoutParams(-1, -1));
        ad.registerViewForInteraction(activity, container, Collections.singletonList(clickView), null,
                new ISelfRenderInteractionListener() {
                    @Override
                    public void onAdShow(ISelfRenderEntity a) {
                        exposeEvent();
                        // The reward is granted on exposure, not on completion: the show events
                        // and onRewardVerify fire together.
                        videoRewardEvent();
                        if (interactionListener != null) {
                            interactionListener.onAdShow();
                            interactionListener.onRewardVerify();
                        }
                    }

                    @Override
                    public void onAdClick(View view, ISelfRenderEntity a) {
                        clickEvent();
                        if (interactionListener != null) interactionListener.onAdClick();
                    }
                }, null);
    }

    @Override
    public void onDestroy() {
        ad.onDestroy();
    }
}
