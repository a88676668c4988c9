package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.ui.vm.RankingTabViewModel

/**
 * The ranking page: it owns the [RankingTabViewModel] its tabs share and holds the hot ranking
 * tab. [childTabName] names the tab to open on ("hot": the hot ranking's "全部" list); the tab
 * clears it once followed.
 */
class RankingFragment : Fragment() {
    var childTabName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewModelProvider(this)[RankingTabViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().add(view.id, RankingHotTabFragment()).commit()
        }
    }
}
