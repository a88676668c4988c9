/*
 * Hosts the recommendation feed as a child fragment. onCreateView builds a bare FrameLayout in
 * code with the id R.id.container, and onViewCreated then places a RecommendFeedFragment into that
 * frame through the child fragment manager.
 */
package com.torbedor.shortplay.collect.impl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torbedor.base.FragmentBase
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.feed.impl.player.ui.fragment.RecommendFeedFragment

/** The main page's tab 0: the recommendation feed. */
@Module("collect")
@Route(path = "/plugin/MAIN/collect/RecommendMainTabFragment")
class RecommendMainTabFragment : FragmentBase() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A restored state already re-adds the existing child to the container, so the check stops
        // a second feed from being stacked on it. commitNow attaches the child before this method
        // returns.
        if (childFragmentManager.findFragmentById(R.id.container) == null) {
            childFragmentManager.beginTransaction().add(R.id.container, RecommendFeedFragment()).commitNow()
        }
    }
}
