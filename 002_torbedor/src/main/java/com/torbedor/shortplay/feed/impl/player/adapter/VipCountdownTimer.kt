/*
 * Counts down from totalMillis in one-second ticks and writes a limited-offer HH:MM:SS label into
 * the holder's text view. When it finishes, it hides the holder's countdown and red envelope and
 * clears the stored discount countdown.
 */
package com.torbedor.shortplay.feed.impl.player.adapter

import android.os.CountDownTimer
import com.torbedor.shortplay.feed.impl.player.data.CheckOutKVStorage

class VipCountdownTimer(
    private val totalMillis: Long,
    private val viewHolder: CheckoutVipAdapter.VipViewHolder
) : CountDownTimer(totalMillis, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        val totalSeconds = millisUntilFinished / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60

        // Both branches print hours as two digits, and the else branch writes 0, which equals
        // hours there; for example, 125000 ms gives 00:02:05.
        val timeText = if (hours > 0) {
            String.format("限时优惠%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("限时优惠%02d:%02d:%02d",0, minutes, seconds)
        }
        viewHolder.tvItemCheckoutVipLimitedTimeOffer?.text = timeText
    }

    override fun onFinish() {
        viewHolder.hideCountdownAndRedEnvelope()
        CheckOutKVStorage.clearPlayerCheckoutDiscountCountdown()
    }
}
