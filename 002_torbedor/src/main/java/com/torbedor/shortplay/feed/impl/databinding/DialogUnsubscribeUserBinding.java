/*
 * Binds the dialog_unsubscribe_user layout: inflate builds the tree, then bind finds fifteen child
 * views by ID in a fixed order, casts them, and builds the binding. Eleven of those views are kept
 * in public final fields alongside the root. The close icon, VIP icon, gear-info layout and shadow
 * container are looked up but not stored. A missing view stops bind with a NullPointerException
 * naming the first absent ID, and a view of the wrong type throws ClassCastException at its cast.
 */
package com.torbedor.shortplay.feed.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.torbedor.shortplay.feed.impl.R;
import com.torbedor.shortplay.feed.impl.player.ui.view.ShadowViewContainer;

public final class DialogUnsubscribeUserBinding implements ViewBinding {
    /**
     * Root of the inflated tree, returned by getRoot. It is cast to ConstraintLayout in bind, and
     * only after every child lookup has succeeded.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as plain View, so the layout may use any view class for this ID; the matching lookup
     * in bind does no cast.
     */
    @NonNull
    public final View ivUnsubscribeUserCloseDelegate;

    @NonNull
    public final LinearLayout llUnsubscribeUserCountDown;

    @NonNull
    public final TextView tvUnsubscribeUserCountDownMinute;

    @NonNull
    public final TextView tvUnsubscribeUserCountDownSecond;

    @NonNull
    public final TextView tvUnsubscribeUserPayBtn;

    @NonNull
    public final TextView tvUnsubscribeUserPrice;

    @NonNull
    public final TextView tvUnsubscribeUserPriceUnit;

    @NonNull
    public final TextView tvUnsubscribeUserRetentionGearTip;

    @NonNull
    public final TextView tvUnsubscribeUserSubDesc;

    @NonNull
    public final TextView tvUnsubscribeUserSubTitle;

    @NonNull
    public final TextView tvUnsubscribeUserTitle;

    /**
     * Of the fifteen child views passed in, the four not assigned below are dropped when the
     * constructor returns. Their only effect is that bind fails if they are absent or of the wrong
     * type.
     */
    private DialogUnsubscribeUserBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivUnsubscribeUserClose,
            @NonNull View ivUnsubscribeUserCloseDelegate, @NonNull ImageView ivUnsubscribeUserVip,
            @NonNull LinearLayout llUnsubscribeUserCountDown,
            @NonNull RelativeLayout rlUnsubscribeUserGearInfo,
            @NonNull TextView tvUnsubscribeUserCountDownMinute,
            @NonNull TextView tvUnsubscribeUserCountDownSecond,
            @NonNull TextView tvUnsubscribeUserPayBtn, @NonNull TextView tvUnsubscribeUserPrice,
            @NonNull TextView tvUnsubscribeUserPriceUnit,
            @NonNull TextView tvUnsubscribeUserRetentionGearTip,
            @NonNull ShadowViewContainer tvUnsubscribeUserRetentionGearTipShadow,
            @NonNull TextView tvUnsubscribeUserSubDesc, @NonNull TextView tvUnsubscribeUserSubTitle,
            @NonNull TextView tvUnsubscribeUserTitle) {
        this.rootView = rootView;
        this.ivUnsubscribeUserCloseDelegate = ivUnsubscribeUserCloseDelegate;
        this.llUnsubscribeUserCountDown = llUnsubscribeUserCountDown;
        this.tvUnsubscribeUserCountDownMinute = tvUnsubscribeUserCountDownMinute;
        this.tvUnsubscribeUserCountDownSecond = tvUnsubscribeUserCountDownSecond;
        this.tvUnsubscribeUserPayBtn = tvUnsubscribeUserPayBtn;
        this.tvUnsubscribeUserPrice = tvUnsubscribeUserPrice;
        this.tvUnsubscribeUserPriceUnit = tvUnsubscribeUserPriceUnit;
        this.tvUnsubscribeUserRetentionGearTip = tvUnsubscribeUserRetentionGearTip;
        this.tvUnsubscribeUserSubDesc = tvUnsubscribeUserSubDesc;
        this.tvUnsubscribeUserSubTitle = tvUnsubscribeUserSubTitle;
        this.tvUnsubscribeUserTitle = tvUnsubscribeUserTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogUnsubscribeUserBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root's layout_ attributes get no LayoutParams and
        // nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogUnsubscribeUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false regardless of the flag, so the inflater returns the layout's own
        // root rather than the parent. That root is what bind must receive, and addView handles
        // attaching. If attachToParent is true with a null parent, addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.dialog_unsubscribe_user, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogUnsubscribeUserBinding bind(@NonNull View rootView) {
        // Tracks the ID of the current lookup; after a break, it still holds the ID that failed.
        int id;
        // A labeled block used as a jump target: any null lookup breaks out and skips the
        // constructor call. Example: if both the VIP icon and the price text are absent, the VIP
        // lookup runs first, so its ID is the one reported.
        missingId: {
            id = R.id.iv_unsubscribe_user_close;
            ImageView ivUnsubscribeUserClose = (ImageView) rootView.findViewById(id);
            if (ivUnsubscribeUserClose == null) {
                break missingId;
            }
            id = R.id.iv_unsubscribe_user_close_delegate;
            // The only lookup without a cast, which matches the View-typed field.
            View ivUnsubscribeUserCloseDelegate = rootView.findViewById(id);
            if (ivUnsubscribeUserCloseDelegate == null) {
                break missingId;
            }
            id = R.id.iv_unsubscribe_user_vip;
            ImageView ivUnsubscribeUserVip = (ImageView) rootView.findViewById(id);
            if (ivUnsubscribeUserVip == null) {
                break missingId;
            }
            id = R.id.ll_unsubscribe_user_count_down;
            LinearLayout llUnsubscribeUserCountDown = (LinearLayout) rootView.findViewById(id);
            if (llUnsubscribeUserCountDown == null) {
                break missingId;
            }
            id = R.id.rl_unsubscribe_user_gear_info;
            RelativeLayout rlUnsubscribeUserGearInfo = (RelativeLayout) rootView.findViewById(id);
            if (rlUnsubscribeUserGearInfo == null) {
                break missingId;
            }
            id = R.id.tv_unsubscribe_user_count_down_minute;
            TextView tvUnsubscribeUserCountDownMinute = (TextView) rootView.findViewById(id);
            if (tvUnsubscribeUserCountDownMinute == null) {
                break missingId;
            }
            id = R.id.tv_unsubscribe_user_count_down_second;
            TextView tvUnsubscribeUserCountDownSecond = (TextView) rootView.findViewById(id);
            if (tvUnsubscribeUserCountDownSecond == null) {
                break missingId;
            }
            id = R.id.tv_unsubscribe_user_pay_btn;
            TextView tvUnsubscribeUserPayBtn = (TextView) rootView.findViewById(id);
            if (tvUnsubscribeUserPayBtn == null) {
                break missingId;
            }
            id = R.id.tv_unsubscribe_user_price;
            TextView tvUnsubscribeUserPrice = (TextView) rootView.findViewById(id);
            if (tvUnsubscribeUserPrice == null) {
                break missingId;
            }
            id = R.id.tv_unsubscribe_user_price_unit;
            TextView tvUnsubscribeUserPriceUnit = (TextView) rootView.findViewById(id);
            if (tvUnsubscribeUserPriceUnit == null) {
                break missingId;
            }
            id = R.id.tv_unsubscribe_user_retention_gear_tip;
            TextView tvUnsubscribeUserRetentionGearTip = (TextView) rootView.findViewById(id);
            if (tvUnsubscribeUserRetentionGearTip == null) {
                break missingId;
            }
            id = R.id.tv_unsubscribe_user_retention_gear_tip_shadow;
            // The view must be a ShadowViewContainer or a subclass. Any other view with this ID
            // throws ClassCastException, even though the result is not kept.
            ShadowViewContainer tvUnsubscribeUserRetentionGearTipShadow = (ShadowViewContainer) rootView.findViewById(id);
            if (tvUnsubscribeUserRetentionGearTipShadow == null) {
                break missingId;
            }
            id = R.id.tv_unsubscribe_user_sub_desc;
            TextView tvUnsubscribeUserSubDesc = (TextView) rootView.findViewById(id);
            if (tvUnsubscribeUserSubDesc == null) {
                break missingId;
            }
            id = R.id.tv_unsubscribe_user_sub_title;
            TextView tvUnsubscribeUserSubTitle = (TextView) rootView.findViewById(id);
            if (tvUnsubscribeUserSubTitle == null) {
                break missingId;
            }
            id = R.id.tv_unsubscribe_user_title;
            TextView tvUnsubscribeUserTitle = (TextView) rootView.findViewById(id);
            if (tvUnsubscribeUserTitle == null) {
                break missingId;
            }

            // The root cast comes last, so a missing child is reported before a root of the wrong
            // type is detected.
            return new DialogUnsubscribeUserBinding((ConstraintLayout) rootView, ivUnsubscribeUserClose, ivUnsubscribeUserCloseDelegate, ivUnsubscribeUserVip, llUnsubscribeUserCountDown, rlUnsubscribeUserGearInfo, tvUnsubscribeUserCountDownMinute, tvUnsubscribeUserCountDownSecond, tvUnsubscribeUserPayBtn, tvUnsubscribeUserPrice, tvUnsubscribeUserPriceUnit, tvUnsubscribeUserRetentionGearTip, tvUnsubscribeUserRetentionGearTipShadow, tvUnsubscribeUserSubDesc, tvUnsubscribeUserSubTitle, tvUnsubscribeUserTitle);
        }
        // Builds the message from the failed ID's resource name. getResourceName throws
        // Resources.NotFoundException if these resources do not know the ID.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers get an unchecked NullPointerException, so nothing forces them to catch it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
