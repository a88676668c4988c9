/*
 * Hides the given Lottie view and removes every listener attached to it when its animation ends or
 * is cancelled, so a finished effect leaves no visible view or lingering callbacks.
 */
package com.torbedor.shortplay.feed.impl.player.adapter

import android.animation.Animator
import android.view.View
import com.airbnb.lottie.LottieAnimationView

class RedEnvelopeEffectListener(private val lottie: LottieAnimationView) :
    Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        lottie.visibility = View.GONE
        lottie.removeAllAnimatorListeners()
    }

    override fun onAnimationCancel(animation: Animator) {
        lottie.visibility = View.GONE
        lottie.removeAllAnimatorListeners()
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
