/*
 * A text view that runs a countdown. Set the duration, then startCountdown runs a one-second
 * CountDownTimer whose start, ticks and finish go to the listener; the view never writes its own
 * text. remainingMs keeps the time left, so pauseCountdown cancels the timer while a later start
 * continues from there. stopCountdown clears the remaining time, and detaching from the window
 * pauses.
 */
package com.torbedor.shortplay.feed.impl.player.ui.view

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A button text that counts down a duration in whole seconds, and can pause and resume. */
class CountdownStrokeTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    interface OnCountdownListener {
        fun onCountdownStart()
        fun onCountdownTick(remainingSeconds: Int)
        fun onCountdownStop()
    }

    private var listener: OnCountdownListener? = null
    private var remainingMs = 0L
    private var timer: CountDownTimer? = null

    fun setOnCountdownListener(l: OnCountdownListener?) { listener = l }

    fun setCountdownDuration(ms: Long) { remainingMs = ms }

    fun startCountdown() {
        // Returns early while a timer runs or when no time is left, so at most one timer exists.
        if (timer != null || remainingMs <= 0) return
        listener?.onCountdownStart()
        timer = object : CountDownTimer(remainingMs, 1000) {
            override fun onTick(left: Long) {
                remainingMs = left
                // Rounds up to whole seconds, e.g. 2400 ms left reports 3 and 1000 ms reports 1.
                listener?.onCountdownTick(((left + 999) / 1000).toInt())
            }
            override fun onFinish() {
                timer = null
                remainingMs = 0
                listener?.onCountdownStop()
            }
        }.start()
    }

    fun pauseCountdown() {
        timer?.cancel()
        timer = null
    }

    /** Stops the countdown; [silent] skips the stop callback. */
    fun stopCountdown(silent: Boolean = false) {
        // Stop is reported only if a timer was running, so stopping a paused countdown stays
        // silent.
        val running = timer != null
        timer?.cancel()
        timer = null
        remainingMs = 0
        if (running && !silent) listener?.onCountdownStop()
    }

    override fun onDetachedFromWindow() {
        // Pausing rather than stopping keeps the remaining time, so a later startCountdown resumes
        // from it.
        pauseCountdown()
        super.onDetachedFromWindow()
    }
}
