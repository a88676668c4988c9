/*
 * Binds layout_short_video_card, whose outer element is a CardView. It looks up ten child views by
 * ID, among them a player VideoView, a ProgressBar and several text and image views, and returns a
 * binding whose getRoot gives that CardView. inflate creates the tree from the layout and defers
 * to bind. Any absent child makes bind throw a NullPointerException naming the first ID it missed.
 */
package com.torbedor.shortplay.feed.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.bytedance.playerkit.player.playback.VideoView;
import com.torbedor.shortplay.feed.impl.R;

public final class LayoutShortVideoCardBinding implements ViewBinding {
  /**
   * The card's root view; it is the same object bind also passes to the constructor as root.
   */
  @NonNull
  private final CardView rootView;

  private LayoutShortVideoCardBinding(@NonNull CardView rootView, @NonNull CardView root,
      @NonNull ImageView ivBottomInfoBg, @NonNull ImageView ivCover,
      @NonNull ImageView ivPlayIndicator, @NonNull View layoutError,
      @NonNull ProgressBar progressLoading, @NonNull TextView tvGoWatch, @NonNull TextView tvTag,
      @NonNull TextView tvTitle, @NonNull VideoView videoView, @NonNull View viewDimOverlay) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutShortVideoCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutShortVideoCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params at this step; attaching happens below.
    View root = inflater.inflate(R.layout.layout_short_video_card, parent, false);
    // Requires a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutShortVideoCardBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go in a fixed order from iv_bottom_info_bg to view_dim_overlay. The first one that
    // returns null leaves its ID in id and jumps to the error after the block.
    missingId: {
      // The root is cast before any lookup. A root that is not a CardView therefore fails with
      // ClassCastException before missing children are checked.
      CardView root = (CardView) rootView;

      id = R.id.iv_bottom_info_bg;
      ImageView ivBottomInfoBg = rootView.findViewById(id);
      if (ivBottomInfoBg == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ImageView ivCover = rootView.findViewById(id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.iv_play_indicator;
      ImageView ivPlayIndicator = rootView.findViewById(id);
      if (ivPlayIndicator == null) {
        break missingId;
      }

      id = R.id.layout_error;
      View layoutError = rootView.findViewById(id);
      if (layoutError == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      ProgressBar progressLoading = rootView.findViewById(id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.tv_go_watch;
      TextView tvGoWatch = rootView.findViewById(id);
      if (tvGoWatch == null) {
        break missingId;
      }

      id = R.id.tv_tag;
      TextView tvTag = rootView.findViewById(id);
      if (tvTag == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.video_view;
      VideoView videoView = rootView.findViewById(id);
      if (videoView == null) {
        break missingId;
      }

      id = R.id.view_dim_overlay;
      View viewDimOverlay = rootView.findViewById(id);
      if (viewDimOverlay == null) {
        break missingId;
      }

      // Reached only after all ten lookups return a view. The same CardView is passed both as
      // rootView and as root.
      return new LayoutShortVideoCardBinding((CardView) rootView, root, ivBottomInfoBg, ivCover,
          ivPlayIndicator, layoutError, progressLoading, tvGoWatch, tvTag, tvTitle, videoView,
          viewDimOverlay);
    }
    // The failing ID's full resource name goes into the exception message, for example one ending
    // in id/video_view when that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
