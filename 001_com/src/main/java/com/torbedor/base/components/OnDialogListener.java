package com.torbedor.base.components;

import android.content.DialogInterface;

/** Told when an {@link IDialog} shows and goes away; override only what is needed. */
public interface OnDialogListener {
    default void onShow(IDialog dialog) {
    }

    default void onAfterShow(IDialog dialog) {
    }

    default void onDismiss(IDialog dialog) {
    }

    default void onDismiss(DialogInterface dialog) {
    }
}
