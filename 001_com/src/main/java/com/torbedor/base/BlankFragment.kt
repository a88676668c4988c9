/*
 * Shows a centred grey text passed in through newInstance, and nothing else.
 */
package com.torbedor.base

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/** A page that only shows a text: stands where a page can't be had. */
class BlankFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setTextColor(Color.GRAY)
            // Without arguments, or without the key, the text is null and the view stays empty.
            text = arguments?.getString(KEY_TEXT)
        }

    companion object {
        private const val KEY_TEXT = "text"

        /**
         * Callable from Java as BlankFragment.newInstance(text) without going through Companion.
         */
        @JvmStatic
        fun newInstance(text: String): Fragment =
            BlankFragment().apply { arguments = Bundle().apply { putString(KEY_TEXT, text) } }
    }
}
