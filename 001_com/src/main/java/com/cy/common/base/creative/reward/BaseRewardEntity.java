/*
 * Adds to the shared entity the wrapped network ad, the listener given at show time and a
 * transaction id. Its event methods report video close, end and reward under the expose position.
 */
package com.cy.common.base.creative.reward;

import android.app.Activity;

import com.cy.common.base.creative.AbsAdEntity;
import com.cy.common.base.creative.reward.render.IRewardSelfAdRender;
import com.cy.common.base.load.fetcher.FetcherLoadParam;

/** A reward ad wrapping the network's ad object; showAd keeps the listener the network callbacks report to. */
public abstract class BaseRewardEntity<T> extends AbsAdEntity implements IRewardEntity {
    protected T ad;
    protected IRewardVideoListener interactionListener;
    private String trans_id;

    public BaseRewardEntity(FetcherLoadParam loadParam) {
        super(loadParam);
    }

    public void setNativeAd(T ad) {
        this.ad = ad;
    }

    public void setTrans_id(String trans_id) {
        this.trans_id = trans_id;
    }

    public String getTrans_id() {
        return trans_id;
    }

    @Override
    public void showAd(Activity activity, IRewardVideoListener listener, IRewardSelfAdRender render) {
        // Subclasses that show the ad call this first, as SelfRenderRewardEntity does, so
        // interactionListener is set before any network callback reads it.
        interactionListener = listener;
    }

    public void videoCloseEvent() {
        report("video_close");
    }

    public void videoEndEvent() {
        report("video_end");
    }

    public void videoRewardEvent() {
        report("video_reward");
    }
}
