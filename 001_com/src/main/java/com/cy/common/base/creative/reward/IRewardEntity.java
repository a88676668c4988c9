/*
 * Declares how a reward ad is shown. The two-argument form passes a null render, which leaves the
 * layout to the implementation.
 */
package com.cy.common.base.creative.reward;

import android.app.Activity;

import com.cy.common.base.creative.IAdEntity;
import com.cy.common.base.creative.reward.render.IRewardSelfAdRender;

/** A loaded ad that grants a reward when shown. */
public interface IRewardEntity extends IAdEntity {
    void showAd(Activity activity, IRewardVideoListener listener, IRewardSelfAdRender render);

    default void showAd(Activity activity, IRewardVideoListener listener) {
        showAd(activity, listener, null);
    }
}
