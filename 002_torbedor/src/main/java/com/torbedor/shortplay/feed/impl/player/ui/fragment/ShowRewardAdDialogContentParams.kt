package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.view.Gravity
import android.widget.FrameLayout

/** How the reward-ad unlock dialog's content sits in its window: its own size, centred. */
class ShowRewardAdDialogContentParams : FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER)
