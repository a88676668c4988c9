/*
 * Binds layout_dialog_short_video_retain_card. Either inflate or a caller-supplied view tree
 * reaches bind, which requires five child IDs, including a ViewPager2, and wraps the FrameLayout
 * root that getRoot returns. The first missing ID aborts binding with a NullPointerException
 * naming it.
 */
package com.torbedor.shortplay.feed.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.torbedor.shortplay.feed.impl.R;

public final class LayoutDialogShortVideoRetainCardBinding implements ViewBinding {
  /**
   * Must be a FrameLayout; bind casts its argument to that type only after every child lookup has
   * passed.
   */
  @NonNull
  private final FrameLayout rootView;

  private LayoutDialogShortVideoRetainCardBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivBgTop, @NonNull View ivClose,
      @NonNull ConstraintLayout rootContainer, @NonNull View tvTitle,
      @NonNull ViewPager2 viewpagerVideos) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogShortVideoRetainCardBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogShortVideoRetainCardBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent without attaching, so the root can take layout params of the
    // parent's type.
    View root = inflater.inflate(R.layout.layout_dialog_short_video_retain_card, parent, false);
    // When attachToParent is true the parent must not be null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogShortVideoRetainCardBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null leaves id on that ID and jumps past the return. So with iv_close
    // and tv_title both absent, only iv_close is reported.
    missingId: {
      id = R.id.iv_bg_top;
      ImageView ivBgTop = rootView.findViewById(id);
      if (ivBgTop == null) {
        break missingId;
      }

      id = R.id.iv_close;
      View ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.root_container;
      ConstraintLayout rootContainer = rootView.findViewById(id);
      if (rootContainer == null) {
        break missingId;
      }

      id = R.id.tv_title;
      View tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewpager_videos;
      ViewPager2 viewpagerVideos = rootView.findViewById(id);
      if (viewpagerVideos == null) {
        break missingId;
      }

      return new LayoutDialogShortVideoRetainCardBinding((FrameLayout) rootView, ivBgTop, ivClose,
          rootContainer, tvTitle, viewpagerVideos);
    }
    // Produces the full resource name of the failing ID, such as one ending in
    // id/viewpager_videos, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
