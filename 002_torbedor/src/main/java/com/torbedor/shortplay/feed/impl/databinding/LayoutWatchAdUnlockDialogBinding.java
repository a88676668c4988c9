/*
 * Binds layout_watch_ad_unlock_dialog. inflate builds the tree and hands it to bind, which casts
 * the root to FrameLayout, looks up seven required children by ID and returns a binding whose
 * getRoot gives that root. A missing child ends binding with a NullPointerException naming the
 * first ID not found.
 */
package com.torbedor.shortplay.feed.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torbedor.shortplay.feed.impl.R;

public final class LayoutWatchAdUnlockDialogBinding implements ViewBinding {
  /**
   * Outer FrameLayout of the dialog layout; bind also passes it to the constructor a second time
   * as root.
   */
  @NonNull
  private final FrameLayout rootView;

  private LayoutWatchAdUnlockDialogBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout root, @NonNull ImageView ivClose, @NonNull ImageView ivHeaderBg,
      @NonNull ImageView ivVideoIcon, @NonNull FrameLayout llDialogContainer,
      @NonNull TextView tvContinueWatch, @NonNull TextView tvEpisode, @NonNull TextView tvTitle) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWatchAdUnlockDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWatchAdUnlockDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the root pick up layout params of the
    // parent's type.
    View root = inflater.inflate(R.layout.layout_watch_ad_unlock_dialog, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWatchAdUnlockDialogBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in the order shown, and the first absent view leaves its ID in id for the error
    // after the block.
    missingId: {
      // The cast happens before the lookups. A root that is not a FrameLayout throws
      // ClassCastException even when every child is present.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.iv_close;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_header_bg;
      ImageView ivHeaderBg = rootView.findViewById(id);
      if (ivHeaderBg == null) {
        break missingId;
      }

      id = R.id.iv_video_icon;
      ImageView ivVideoIcon = rootView.findViewById(id);
      if (ivVideoIcon == null) {
        break missingId;
      }

      // The result is cast to FrameLayout at this assignment, so the view with this ID must be a
      // FrameLayout or a subclass. Otherwise a ClassCastException is thrown instead of the
      // missing-view error.
      id = R.id.ll_dialog_container;
      FrameLayout llDialogContainer = rootView.findViewById(id);
      if (llDialogContainer == null) {
        break missingId;
      }

      id = R.id.tv_continue_watch;
      TextView tvContinueWatch = rootView.findViewById(id);
      if (tvContinueWatch == null) {
        break missingId;
      }

      id = R.id.tv_episode;
      TextView tvEpisode = rootView.findViewById(id);
      if (tvEpisode == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all seven lookups return a view.
      return new LayoutWatchAdUnlockDialogBinding((FrameLayout) rootView, root, ivClose, ivHeaderBg,
          ivVideoIcon, llDialogContainer, tvContinueWatch, tvEpisode, tvTitle);
    }
    // getResourceName gives the failing ID's full name, such as one ending in id/tv_episode, so
    // the exception shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
