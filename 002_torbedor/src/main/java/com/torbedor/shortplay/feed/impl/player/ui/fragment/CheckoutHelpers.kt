package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.torbedor.eva.web.api.IWebProvider
import com.torbedor.shortplay.feed.api.bean.FeedModeItemBean

/** A link in the cashier's agreement line: opens [url] in the app's web page. */
class AgreementClickableSpan(private val url: String) : ClickableSpan() {
    override fun onClick(widget: View) {
        IWebProvider.insOrNull()?.startToH5(url)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = ds.linkColor
        ds.isUnderlineText = false
    }
}

/** Hides the grid's bottom gradient [v] once the list is scrolled to its end, shows it otherwise. */
fun bottomGradientCallback(v: View): (Boolean) -> Unit = { isBottom ->
    v.visibility = if (isBottom) View.GONE else View.VISIBLE
}

/** Reports each tier of [list] that comes into sight as a cashier exposure of [fragment]. */
fun visibilityCallback(fragment: CheckoutDialogFragment, list: List<FeedModeItemBean>): (Int) -> Unit = { position ->
    list.getOrNull(position)?.let { fragment.trackItemExposure(it, position) }
}
