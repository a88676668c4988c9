package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.view.Gravity
import android.widget.FrameLayout

/** How the reward-ad unlock dialog's content sits in its window: the window's width, its own height, centred. */
class ShowRewardAdDialogContentParams : FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER)
