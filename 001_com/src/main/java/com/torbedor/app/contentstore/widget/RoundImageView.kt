package com.torbedor.app.contentstore.widget

import android.content.Context
import android.util.AttributeSet

/** The content store's cover view: an ImageView with 6 dp rounded corners. */
class RoundImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : com.torbedor.base.view.RoundImageView(context, attrs, defStyleAttr) {
    init {
        setRound((6 * resources.displayMetrics.density).toInt())
    }
}
