/*
 * Builds the bottom bar's theme as a map from tab id to a selected and an unselected state, each
 * with a dark icon, a light icon and a label.
 */
package com.torbedor.eva.main.impl.data

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.torbedor.eva.main.impl.R

/** The bottom bar's look: per tab, its icons (for dark and light bars) and label, selected or not. */
class AppThemePackage(private val tabs: Map<String, TabConfig>) {

    class TabState(val darkIconDrawable: Drawable?, val lightIconDrawable: Drawable?, val text: String?)

    class TabConfig(val selected: TabState, val unselected: TabState)

    /**
     * In the local theme, any id other than "0" to "3" gives null.
     */
    fun getTabConfigById(id: String): TabConfig? = tabs[id]

    companion object {
        /**
         * List order sets each tab's id: the label at index 0 becomes tab "0", so these four
         * labels yield ids "0" to "3".
         */
        private val labels = listOf(R.string.main_tab_rec, R.string.main_tab_theater, R.string.main_tab_collect, R.string.main_tab_mine)

        /** The theme that ships with the app. */
        fun local(context: Context): AppThemePackage {
            // Every tab loads the same four drawables and differs only in its label, which is
            // shared by its selected and unselected states.
            fun drawable(id: Int) = ContextCompat.getDrawable(context, id)
            val tabs = labels.mapIndexed { index, label ->
                val text = context.getString(label)
                index.toString() to TabConfig(
                    selected = TabState(drawable(R.drawable.main_tab_ic_selected_dark), drawable(R.drawable.main_tab_ic_selected_light), text),
                    unselected = TabState(drawable(R.drawable.main_tab_ic_unselected_dark), drawable(R.drawable.main_tab_ic_unselected_light), text),
                )
            }.toMap()
            return AppThemePackage(tabs)
        }
    }
}
