/*
 * A speed menu placed in the bottom-end corner. Each speed's TextView is looked up by id in the
 * inflated layout and coloured with the accent when it equals the recorded current speed. A tap
 * hands that speed to the parent episode player fragment and closes the menu. It must be shown
 * from that fragment's child fragment manager, or a tap only closes it.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.utils.PlaySpeedRecordUtils

/** The speed menu of the episode player: a tap switches the player to that speed. */
class PlaySpeedSelectDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.feed_layout_play_speed_set, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val accent = resources.getColor(R.color.vest_color_accent)
        SPEEDS.forEach { (id, speed) ->
            view.findViewById<TextView>(id)?.apply {
                // The comparison is exact float equality, so a recorded speed that matches no
                // listed value (e.g. 1.1f) leaves every option white.
                setTextColor(if (PlaySpeedRecordUtils.currentSpeed == speed) accent else Color.WHITE)
                setOnClickListener {
                    (parentFragment as? EpisodesDetailsFeedFragment)?.switchSpeed(speed)
                    // Dismissing with state loss allowed keeps a tap that arrives after the host
                    // saved its state from throwing.
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The window exists by onStart; bottom-end gravity pins the menu to that corner of the
        // screen.
        dialog?.window?.setGravity(Gravity.BOTTOM or Gravity.END)
    }

    private companion object {
        /**
         * Pairs of view id and speed. An id the layout lacks is skipped by the safe call in
         * onViewCreated.
         */
        val SPEEDS = listOf(
            R.id.tv_75 to 0.75f,
            R.id.tv_100 to 1.0f,
            R.id.tv_1250 to 1.25f,
            R.id.tv_150 to 1.5f,
            R.id.tv_200 to 2.0f,
        )
    }
}
