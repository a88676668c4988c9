package com.torbedor.base.components;

import android.view.WindowManager;

/** Gives the window attributes (alpha) an {@link IDialog} applies when it shows. */
public interface OnContentParamsListener {
    WindowManager.LayoutParams getContentParams();
}
