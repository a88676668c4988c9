/*
 * Turns the fragment_short_play layout into a typed handle. inflate builds the view tree and
 * passes it to bind, which looks up each required child by ID in a fixed order and either builds
 * the binding or throws, naming the first ID it could not find. The two tip areas are not checked
 * child by child here: their subtrees go to the bind methods of their own binding types. The
 * finished object exposes its FrameLayout root through getRoot.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.torbedor.app.contentstore.view.contentview.ContentStoreTabView;
import com.torbedor.shortplay.feed.impl.R;
import com.torbedor.shortplay.feed.impl.player.ui.view.SearchBar;

public final class FragmentShortPlayBinding implements ViewBinding {
  /**
   * Root of the inflated tree. bind casts the view it receives to FrameLayout, so the layout's
   * outermost element must be a FrameLayout or a ClassCastException follows.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Private, so instances come only from bind, which passes only arguments it has already checked
   * for null.
   */
  private FragmentShortPlayBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull ConstraintLayout container,
      @NonNull ContentStoreTabView content,
      @NonNull LastWatchPlayTipSmallViewBinding lastSmallWatchView,
      @NonNull LastWatchPlayTipViewBinding lastWatchView,
      @NonNull View maskViewCaptureTouchEvent, @NonNull SearchBar searchBar,
      @NonNull ImageView theaterActivityButton, @NonNull View theaterActivityOverlayBackground,
      @NonNull ImageView theaterActivityOverlayCancel,
      @NonNull ConstraintLayout theaterActivityOverlayContainer,
      @NonNull ImageView theaterActivityOverlayIcon,
      @NonNull TextView theaterActivityOverlaySubtitle,
      @NonNull TextView theaterActivityOverlayTitle,
      @NonNull View theaterActivityOverlayTopIcon) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShortPlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShortPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout params of the
    // parent's type for the root, while attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_short_play, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShortPlayBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup; after a break it still holds the ID that failed, which
    // the error message after the block relies on.
    int id;
    // Each lookup sets id first and breaks out on a null result, so only the first missing view is
    // reported: if both container and search_bar were absent, container is checked earlier and is
    // the one named.
    missingId: {
      id = R.id.background_image;
      ImageView backgroundImage = rootView.findViewById(id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.content;
      ContentStoreTabView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.last_small_watch_view;
      View lastSmallWatchView = rootView.findViewById(id);
      if (lastSmallWatchView == null) {
        break missingId;
      }
      // The included tip subtree is checked by its own binding, which looks up that subtree's
      // children, casts its root to ConstraintLayout and throws its own error if something is
      // missing. The null check just above only confirms that the include's root exists.
      LastWatchPlayTipSmallViewBinding binding_lastSmallWatchView = LastWatchPlayTipSmallViewBinding.bind(lastSmallWatchView);

      id = R.id.lastWatchView;
      View lastWatchView = rootView.findViewById(id);
      if (lastWatchView == null) {
        break missingId;
      }
      LastWatchPlayTipViewBinding binding_lastWatchView = LastWatchPlayTipViewBinding.bind(lastWatchView);

      id = R.id.mask_view_capture_touch_event;
      View maskViewCaptureTouchEvent = rootView.findViewById(id);
      if (maskViewCaptureTouchEvent == null) {
        break missingId;
      }

      id = R.id.search_bar;
      SearchBar searchBar = rootView.findViewById(id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.theater_activity_button;
      ImageView theaterActivityButton = rootView.findViewById(id);
      if (theaterActivityButton == null) {
        break missingId;
      }

      id = R.id.theater_activity_overlay_background;
      View theaterActivityOverlayBackground = rootView.findViewById(id);
      if (theaterActivityOverlayBackground == null) {
        break missingId;
      }

      id = R.id.theater_activity_overlay_cancel;
      ImageView theaterActivityOverlayCancel = rootView.findViewById(id);
      if (theaterActivityOverlayCancel == null) {
        break missingId;
      }

      id = R.id.theater_activity_overlay_container;
      ConstraintLayout theaterActivityOverlayContainer = rootView.findViewById(id);
      if (theaterActivityOverlayContainer == null) {
        break missingId;
      }

      id = R.id.theater_activity_overlay_icon;
      ImageView theaterActivityOverlayIcon = rootView.findViewById(id);
      if (theaterActivityOverlayIcon == null) {
        break missingId;
      }

      id = R.id.theater_activity_overlay_subtitle;
      TextView theaterActivityOverlaySubtitle = rootView.findViewById(id);
      if (theaterActivityOverlaySubtitle == null) {
        break missingId;
      }

      id = R.id.theater_activity_overlay_title;
      TextView theaterActivityOverlayTitle = rootView.findViewById(id);
      if (theaterActivityOverlayTitle == null) {
        break missingId;
      }

      id = R.id.theater_activity_overlay_top_icon;
      View theaterActivityOverlayTopIcon = rootView.findViewById(id);
      if (theaterActivityOverlayTopIcon == null) {
        break missingId;
      }

      // Reached only when all 15 lookups returned a view; the root cast happens here, after the
      // child checks.
      return new FragmentShortPlayBinding((FrameLayout) rootView, backgroundImage, container,
          content, binding_lastSmallWatchView, binding_lastWatchView, maskViewCaptureTouchEvent,
          searchBar, theaterActivityButton, theaterActivityOverlayBackground,
          theaterActivityOverlayCancel, theaterActivityOverlayContainer, theaterActivityOverlayIcon,
          theaterActivityOverlaySubtitle, theaterActivityOverlayTitle, theaterActivityOverlayTopIcon);
    }
    // getResourceName turns the failing ID into its full resource name, such as one ending in
    // id/search_bar, so the message says which element the layout lacks. The String named
    // missingId does not clash with the block label, because Java keeps labels in a separate
    // namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
