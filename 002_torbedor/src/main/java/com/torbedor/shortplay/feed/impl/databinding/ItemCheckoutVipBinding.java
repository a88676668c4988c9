/*
 * Wraps the item_checkout_vip layout. inflate builds the view tree from that layout and passes it
 * to bind. bind finds ten required children by ID, one of them a Lottie animation view, and
 * returns a binding whose getRoot gives the ConstraintLayout root. An absent child stops binding
 * at the first missing ID with a NullPointerException that names it.
 */
package com.torbedor.shortplay.feed.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.torbedor.shortplay.feed.impl.R;

public final class ItemCheckoutVipBinding implements ViewBinding {
  /**
   * Root of the item. bind casts its argument to ConstraintLayout, so the view passed in must be
   * of that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  private ItemCheckoutVipBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llItemCheckoutVip,
      @NonNull LottieAnimationView lottieCheckoutVipRedEnvelopeRain,
      @NonNull TextView tvCheckoutVipTag, @NonNull TextView tvItemCheckoutVipBasePrice,
      @NonNull TextView tvItemCheckoutVipBottom, @NonNull TextView tvItemCheckoutVipExtra,
      @NonNull TextView tvItemCheckoutVipLimitedTimeOffer, @NonNull TextView tvItemCheckoutVipPrice,
      @NonNull TextView tvItemCheckoutVipPriceUnit, @NonNull View vItemCheckoutVipSelected) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCheckoutVipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCheckoutVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching lets it supply layout params for the root; attaching,
    // when asked for, happens separately below.
    View root = inflater.inflate(R.layout.item_checkout_vip, parent, false);
    // Requires a non-null parent when true, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCheckoutVipBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in a fixed order, and the first null result breaks out with id still set.
    // For example, a layout lacking both tv_checkout_vip_tag and tv_item_checkout_vip_price
    // reports only the tag.
    missingId: {
      id = R.id.ll_item_checkout_vip;
      LinearLayout llItemCheckoutVip = rootView.findViewById(id);
      if (llItemCheckoutVip == null) {
        break missingId;
      }

      id = R.id.lottie_checkout_vip_red_envelope_rain;
      LottieAnimationView lottieCheckoutVipRedEnvelopeRain = rootView.findViewById(id);
      if (lottieCheckoutVipRedEnvelopeRain == null) {
        break missingId;
      }

      id = R.id.tv_checkout_vip_tag;
      TextView tvCheckoutVipTag = rootView.findViewById(id);
      if (tvCheckoutVipTag == null) {
        break missingId;
      }

      id = R.id.tv_item_checkout_vip_base_price;
      TextView tvItemCheckoutVipBasePrice = rootView.findViewById(id);
      if (tvItemCheckoutVipBasePrice == null) {
        break missingId;
      }

      id = R.id.tv_item_checkout_vip_bottom;
      TextView tvItemCheckoutVipBottom = rootView.findViewById(id);
      if (tvItemCheckoutVipBottom == null) {
        break missingId;
      }

      id = R.id.tv_item_checkout_vip_extra;
      TextView tvItemCheckoutVipExtra = rootView.findViewById(id);
      if (tvItemCheckoutVipExtra == null) {
        break missingId;
      }

      id = R.id.tv_item_checkout_vip_limited_time_offer;
      TextView tvItemCheckoutVipLimitedTimeOffer = rootView.findViewById(id);
      if (tvItemCheckoutVipLimitedTimeOffer == null) {
        break missingId;
      }

      id = R.id.tv_item_checkout_vip_price;
      TextView tvItemCheckoutVipPrice = rootView.findViewById(id);
      if (tvItemCheckoutVipPrice == null) {
        break missingId;
      }

      id = R.id.tv_item_checkout_vip_price_unit;
      TextView tvItemCheckoutVipPriceUnit = rootView.findViewById(id);
      if (tvItemCheckoutVipPriceUnit == null) {
        break missingId;
      }

      id = R.id.v_item_checkout_vip_selected;
      View vItemCheckoutVipSelected = rootView.findViewById(id);
      if (vItemCheckoutVipSelected == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed. The root cast comes after the child checks, so
      // a missing child is reported before a wrong root type.
      return new ItemCheckoutVipBinding((ConstraintLayout) rootView, llItemCheckoutVip,
          lottieCheckoutVipRedEnvelopeRain, tvCheckoutVipTag, tvItemCheckoutVipBasePrice,
          tvItemCheckoutVipBottom, tvItemCheckoutVipExtra, tvItemCheckoutVipLimitedTimeOffer,
          tvItemCheckoutVipPrice, tvItemCheckoutVipPriceUnit, vItemCheckoutVipSelected);
    }
    // Resolves the failing ID to its full resource name, for instance one ending in
    // id/tv_item_checkout_vip_price, so the exception names the element the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
