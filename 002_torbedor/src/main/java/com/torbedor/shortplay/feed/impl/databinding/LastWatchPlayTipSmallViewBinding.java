/*
 * Binds the last_watch_play_tip_small_view layout, whether it is inflated here or already part of
 * a larger tree. It checks that three required child IDs exist and wraps the ConstraintLayout
 * root. FragmentShortPlayBinding calls bind on the subtree found under last_small_watch_view, so a
 * missing child there surfaces as this class's exception.
 */
package com.torbedor.shortplay.feed.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.torbedor.app.contentstore.widget.RoundImageView;
import com.torbedor.shortplay.feed.impl.R;

public final class LastWatchPlayTipSmallViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private LastWatchPlayTipSmallViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivSmallClose, @NonNull ImageView ivSmallContinuePlay,
      @NonNull RoundImageView ivSmallCover) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LastWatchPlayTipSmallViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LastWatchPlayTipSmallViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; it is attached below only when attachToParent
    // is true, and then it must not be null.
    View root = inflater.inflate(R.layout.last_watch_play_tip_small_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LastWatchPlayTipSmallViewBinding bind(@NonNull View rootView) {
    int id;
    // The checks run in order: close, continue-play, cover. The first view findViewById cannot
    // find is left in id and reported after the block.
    missingId: {
      id = R.id.iv_small_close;
      ImageView ivSmallClose = rootView.findViewById(id);
      if (ivSmallClose == null) {
        break missingId;
      }

      id = R.id.iv_small_continue_play;
      ImageView ivSmallContinuePlay = rootView.findViewById(id);
      if (ivSmallContinuePlay == null) {
        break missingId;
      }

      id = R.id.iv_small_cover;
      RoundImageView ivSmallCover = rootView.findViewById(id);
      if (ivSmallCover == null) {
        break missingId;
      }

      // Only the root cast remains. When bound from the fragment layout, the view with ID
      // last_small_watch_view must itself be a ConstraintLayout.
      return new LastWatchPlayTipSmallViewBinding((ConstraintLayout) rootView, ivSmallClose,
          ivSmallContinuePlay, ivSmallCover);
    }
    // The full resource name of the failing ID, for example one ending in id/iv_small_cover,
    // becomes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
