/*
 * Holds typed references to the five views of the last-watched bar layout. inflate inflates the
 * layout without attaching it, adds it to the parent only on request, and then hands the root to
 * bind. bind looks up each view by id and fails with the resource name of the first one it does
 * not find. The constructor is private and reached only from bind, so every field of an instance
 * is non-null.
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

/**
 * Binds last_watch_play_tip_view, the large "last watched" bar. FragmentShortPlayBinding binds its
 * included copy through here, so that root must be a ConstraintLayout too.
 */
public final class LastWatchPlayTipViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView goWatch;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final TextView lastWatchOrder;

  @NonNull
  public final TextView playName;

  private LastWatchPlayTipViewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView goWatch,
      @NonNull ImageView ivClose, @NonNull ImageView ivCover, @NonNull TextView lastWatchOrder,
      @NonNull TextView playName) {
    this.rootView = rootView;
    this.goWatch = goWatch;
    this.ivClose = ivClose;
    this.ivCover = ivCover;
    this.lastWatchOrder = lastWatchOrder;
    this.playName = playName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LastWatchPlayTipViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are not applied, and the caller must
    // attach the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LastWatchPlayTipViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent. The manual
    // addView then gives the same tree. If attachToParent is true and parent is null, addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.last_watch_play_tip_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LastWatchPlayTipViewBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves in id the first of the five ids not found, for the error below.
    missingId: {
      id = R.id.goWatch;
      TextView goWatch = rootView.findViewById(id);
      if (goWatch == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivCover;
      ImageView ivCover = rootView.findViewById(id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.lastWatchOrder;
      TextView lastWatchOrder = rootView.findViewById(id);
      if (lastWatchOrder == null) {
        break missingId;
      }

      id = R.id.playName;
      TextView playName = rootView.findViewById(id);
      if (playName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a ConstraintLayout.
      // This happens only after all five ids have been found.
      return new LastWatchPlayTipViewBinding((ConstraintLayout) rootView, goWatch, ivClose, ivCover,
          lastWatchOrder, playName);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
