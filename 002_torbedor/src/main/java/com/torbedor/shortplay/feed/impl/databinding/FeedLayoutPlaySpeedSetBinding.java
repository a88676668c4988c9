/*
 * Binds the feed_layout_play_speed_set layout. inflate creates the tree, and bind looks up eleven
 * child views (a container, four dividers, a triangle image and five text views) before building
 * the binding. Only the root is kept and exposed through getRoot, so the children serve only as a
 * presence and type check.
 */
package com.torbedor.shortplay.feed.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.torbedor.shortplay.feed.impl.R;

public final class FeedLayoutPlaySpeedSetBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * All eleven child arguments are discarded; only rootView is assigned.
     */
    private FeedLayoutPlaySpeedSetBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout bgContainer, @NonNull View divider1, @NonNull View divider2,
            @NonNull View divider3, @NonNull View divider4, @NonNull ImageView triangle,
            @NonNull TextView tv100, @NonNull TextView tv1250, @NonNull TextView tv150,
            @NonNull TextView tv200, @NonNull TextView tv75) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FeedLayoutPlaySpeedSetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FeedLayoutPlaySpeedSetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the parent supply LayoutParams while the
        // inflater still returns the layout's root. Attaching is done by addView, which needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.feed_layout_play_speed_set, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FeedLayoutPlaySpeedSetBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The search starts at rootView, and findViewById also matches rootView itself if it
            // carries this ID.
            id = R.id.bg_container;
            ConstraintLayout bgContainer = (ConstraintLayout) rootView.findViewById(id);
            if (bgContainer == null) {
                break missingId;
            }
            id = R.id.divider1;
            // Dividers are taken as plain View with no cast, so any view class passes; only a
            // missing divider fails.
            View divider1 = rootView.findViewById(id);
            if (divider1 == null) {
                break missingId;
            }
            id = R.id.divider2;
            View divider2 = rootView.findViewById(id);
            if (divider2 == null) {
                break missingId;
            }
            id = R.id.divider3;
            View divider3 = rootView.findViewById(id);
            if (divider3 == null) {
                break missingId;
            }
            id = R.id.divider4;
            View divider4 = rootView.findViewById(id);
            if (divider4 == null) {
                break missingId;
            }
            id = R.id.triangle;
            ImageView triangle = (ImageView) rootView.findViewById(id);
            if (triangle == null) {
                break missingId;
            }
            // The text lookups run in the order tv_100, tv_1250, tv_150, tv_200, tv_75. If tv_150
            // and tv_75 are both absent, tv_150 is looked up first, so its name is the one in the
            // exception.
            id = R.id.tv_100;
            TextView tv100 = (TextView) rootView.findViewById(id);
            if (tv100 == null) {
                break missingId;
            }
            id = R.id.tv_1250;
            TextView tv1250 = (TextView) rootView.findViewById(id);
            if (tv1250 == null) {
                break missingId;
            }
            id = R.id.tv_150;
            TextView tv150 = (TextView) rootView.findViewById(id);
            if (tv150 == null) {
                break missingId;
            }
            id = R.id.tv_200;
            TextView tv200 = (TextView) rootView.findViewById(id);
            if (tv200 == null) {
                break missingId;
            }
            id = R.id.tv_75;
            TextView tv75 = (TextView) rootView.findViewById(id);
            if (tv75 == null) {
                break missingId;
            }

            // rootView is cast only now: a root that is not a ConstraintLayout throws
            // ClassCastException, but only after all eleven children were found.
            return new FeedLayoutPlaySpeedSetBinding((ConstraintLayout) rootView, bgContainer, divider1, divider2, divider3, divider4, triangle, tv100, tv1250, tv150, tv200, tv75);
        }
        // Reached only through a break. id still holds the failed lookup's ID, which is turned
        // into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
