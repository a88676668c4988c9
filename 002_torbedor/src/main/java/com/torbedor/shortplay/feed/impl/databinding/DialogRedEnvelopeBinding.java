/*
 * Wraps the view tree of the dialog_red_envelope layout. The inflate overloads build the tree and
 * pass its root to bind, which looks up nine child views and casts each one to its declared type
 * before creating the binding. The binding keeps only the root ConstraintLayout, reachable through
 * getRoot, so callers must look up child views themselves. A missing child ends bind with a
 * NullPointerException that names the absent ID.
 */
package com.torbedor.shortplay.feed.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.torbedor.shortplay.feed.impl.R;

public final class DialogRedEnvelopeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Takes the root and all nine children but stores only the root. The child arguments are
     * accepted and then dropped, so no field exposes them.
     */
    private DialogRedEnvelopeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bgDialogRedEnvelopeImg,
            @NonNull ConstraintLayout dialogRoot, @NonNull ImageView ivClose,
            @NonNull LinearLayout layoutRedEnvelopeCountdown,
            @NonNull TextView tvDialogRedEnvelopeAction, @NonNull TextView tvDialogRedEnvelopePrice,
            @NonNull TextView tvDialogRedEnvelopeTitle, @NonNull TextView tvDialogYuan,
            @NonNull TextView tvRedEnvelopeTime, @NonNull ImageView vDialogTopAlert) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogRedEnvelopeBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent, so the inflater has no parent to build LayoutParams from and the
        // root's layout_ attributes are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogRedEnvelopeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching, so the parent only supplies
        // LayoutParams and the explicit addView below does the attaching. If attachToParent is
        // true, parent must be non-null, or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.dialog_red_envelope, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogRedEnvelopeBinding bind(@NonNull View rootView) {
        // Set before each lookup, so after a failed lookup it holds the ID that was not found.
        int id;
        // Any failed lookup breaks out of this labeled block, skips the return and falls through
        // to the throw below. Only the first absent ID in this order is reported.
        missingId: {
            id = R.id.bg_dialog_red_envelope_img;
            ImageView bgDialogRedEnvelopeImg = (ImageView) rootView.findViewById(id);
            if (bgDialogRedEnvelopeImg == null) {
                break missingId;
            }
            // The root is cast here, after the first lookup, and is passed both as rootView and as
            // dialogRoot. A root that is not a ConstraintLayout throws ClassCastException instead
            // of the missing-view error.
            ConstraintLayout dialogRoot = (ConstraintLayout) rootView;
            id = R.id.iv_close;
            ImageView ivClose = (ImageView) rootView.findViewById(id);
            if (ivClose == null) {
                break missingId;
            }
            id = R.id.layout_red_envelope_countdown;
            LinearLayout layoutRedEnvelopeCountdown = (LinearLayout) rootView.findViewById(id);
            if (layoutRedEnvelopeCountdown == null) {
                break missingId;
            }
            id = R.id.tv_dialog_red_envelope_action;
            TextView tvDialogRedEnvelopeAction = (TextView) rootView.findViewById(id);
            if (tvDialogRedEnvelopeAction == null) {
                break missingId;
            }
            id = R.id.tv_dialog_red_envelope_price;
            TextView tvDialogRedEnvelopePrice = (TextView) rootView.findViewById(id);
            if (tvDialogRedEnvelopePrice == null) {
                break missingId;
            }
            id = R.id.tv_dialog_red_envelope_title;
            TextView tvDialogRedEnvelopeTitle = (TextView) rootView.findViewById(id);
            if (tvDialogRedEnvelopeTitle == null) {
                break missingId;
            }
            id = R.id.tv_dialog_yuan;
            TextView tvDialogYuan = (TextView) rootView.findViewById(id);
            if (tvDialogYuan == null) {
                break missingId;
            }
            id = R.id.tv_red_envelope_time;
            TextView tvRedEnvelopeTime = (TextView) rootView.findViewById(id);
            if (tvRedEnvelopeTime == null) {
                break missingId;
            }
            id = R.id.v_dialog_top_alert;
            ImageView vDialogTopAlert = (ImageView) rootView.findViewById(id);
            if (vDialogTopAlert == null) {
                break missingId;
            }

            return new DialogRedEnvelopeBinding(dialogRoot, bgDialogRedEnvelopeImg, dialogRoot, ivClose, layoutRedEnvelopeCountdown, tvDialogRedEnvelopeAction, tvDialogRedEnvelopePrice, tvDialogRedEnvelopeTitle, tvDialogYuan, tvRedEnvelopeTime, vDialogTopAlert);
        }
        // getResourceName turns the numeric ID into its full package:type/entry name, so the
        // message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
