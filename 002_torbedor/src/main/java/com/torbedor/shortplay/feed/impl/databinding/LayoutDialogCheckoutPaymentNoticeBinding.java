/*
 * Holds typed references to the two text views of the payment notice dialog, built the same way.
 * inflate inflates without attaching, optionally adds the root to the parent, and calls bind,
 * which finds b and then c by id. Unlike the last-watched binding, the root is cast to
 * LinearLayout before any lookup. A root of the wrong type therefore fails with ClassCastException
 * before any id is checked.
 */
package com.torbedor.shortplay.feed.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torbedor.shortplay.feed.impl.R;

/**
 * Binds the views of layout_dialog_checkout_payment_notice: [b] confirms, [c] holds the notice. The root must be a
 * LinearLayout.
 */
public final class LayoutDialogCheckoutPaymentNoticeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView b;

  @NonNull
  public final TextView c;

  private LayoutDialogCheckoutPaymentNoticeBinding(@NonNull LinearLayout rootView, @NonNull TextView b,
      @NonNull TextView c) {
    this.rootView = rootView;
    this.b = b;
    this.c = c;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogCheckoutPaymentNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogCheckoutPaymentNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root itself is returned, not the parent. A true attachToParent with a null parent throws
    // in addView.
    View root = inflater.inflate(R.layout.layout_dialog_checkout_payment_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogCheckoutPaymentNoticeBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves in id the first of b and c not found. For example, if b is found and c is
    // not, id is R.id.c and the message names c.
    missingId: {
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.b;
      TextView b = rootView.findViewById(id);
      if (b == null) {
        break missingId;
      }

      id = R.id.c;
      TextView c = rootView.findViewById(id);
      if (c == null) {
        break missingId;
      }

      return new LayoutDialogCheckoutPaymentNoticeBinding(root, b, c);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
