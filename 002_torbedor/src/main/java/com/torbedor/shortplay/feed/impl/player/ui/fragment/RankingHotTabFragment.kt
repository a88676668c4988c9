/*
 * Shows the hot ranking tab inside a RankingFragment parent. It inflates its layout from the
 * plugin context and sets up the ContentStoreTabView found there with a rank UI style, compact tab
 * sizing and a mask image on the right edge. That view is bound to a RankingTabViewModel shared
 * with the parent. The ViewPager page is kept in step with an index LiveData from
 * IMainTabProvider. On each resume, a pending "hot" request from the parent moves the pager to
 * page 0. The fragment is a FeedProviderImpl bridge callback from onCreateView until
 * onDestroyView.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.lifecycle.ViewModelProvider

import com.qihoo360.replugin.RePlugin
import com.torbedor.app.contentstore.view.contentview.ContentStoreTabView
import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.base.FragmentBase
import com.torbedor.eva.main.api.provider.IMainTabProvider
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.provider.FeedProviderImpl
import com.torbedor.shortplay.feed.impl.player.provider.FragmentBridgeCallBack
import com.torbedor.shortplay.feed.impl.player.ui.content.RankContentUIStyle
import com.torbedor.shortplay.feed.impl.player.ui.vm.RankingTabViewModel
import com.torbedor.utils.LOG
import com.torbedor.utils.extension.dp

import org.json.JSONObject

@com.torbedor.router.annotation.Module("feed")
@Route(path = "/plugin/MAIN/feed/RankingHotTabFragment")
class RankingHotTabFragment : FragmentBase(), FragmentBridgeCallBack {

    /**
     * Assigned in onCreate by casting parentFragment, so the cast throws unless the host is a
     * RankingFragment, and every later use depends on onCreate having run first.
     */
    private lateinit var parent : RankingFragment

    private var rootView : View? = null

    private var contentView: ContentStoreTabView? = null

    private lateinit var viewModel: RankingTabViewModel // 与父Fragment共用一个ViewModel

    /**
     * Sends a click_rank_content event for a second-level tab click, with name filling both
     * top2_tab and content. It is invoked through the RankContentUIStyle callback set in
     * onViewCreated, and it casts mViewTrack to ITrackable.
     */
    internal fun clickTop2Tab(name: String, type: String) {
        (mViewTrack as ITrackable).doTrackEvent("click_rank_content", JSONObject().apply {
            putIfAbsent(
                "top_tab",
                RePlugin.getPluginContext()
                    .getResources().getString(R.string.ranking_tab_hot_billboard)
            )
            putIfAbsent("top_tab_type", "hot")
            putIfAbsent("top2_tab", name)
            putIfAbsent("top2_tab_type", type)
            putIfAbsent("content", name)
            putIfAbsent("position", "二级tab")
            putIfAbsent("bar_tab", "推荐")
            putIfAbsent("page", "排行榜页")
            putIfAbsent("page_type", "rank")
        })
    }

    /**
     * Handles a one-shot request from the parent: it acts only when childTabName is "hot". If the
     * channel list has not arrived yet, selecting page 0 waits for the list observer, which is
     * bound to the fragment lifecycle.
     */
    private fun setAllLabel() {
        val isHotBillboard = "hot" == parent.childTabName
        LOG.D("RankingFragment", "RankingTabFragment -> isHotBillboard : $isHotBillboard")
        if (!isHotBillboard)
            return
        // 监听列表回来后请求定位到全部标签
        if (viewModel.channelListLiveData.value == null) {
            viewModel.channelListLiveData.observe(this) {
                // 列表回来后定位到「全部」
                contentView?.viewPager2?.setCurrentItem(0)
            }
        } else {
            // 列表已存在 直接定位到「全部」
            contentView?.viewPager2?.setCurrentItem(0)
        }
        // Cleared even when the selection is still waiting for the list, so later resumes keep the
        // page the user chose.
        parent.childTabName = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parent = parentFragment as RankingFragment
        viewModel = ViewModelProvider(parent).get(RankingTabViewModel::class.java) // 绑定到父Fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registered here and removed in onDestroyView, so the bridge registration lasts as long
        // as the view.
        FeedProviderImpl.addFragmentBridgeCallBack(this)
        // Inflated with a LayoutInflater built from the plugin context instead of the supplied
        // inflater, so the layout's resources come from that context.
        rootView = LayoutInflater.from(RePlugin.getPluginContext())
            .inflate(com.torbedor.shortplay.feed.impl.R.layout.fragment_ranking_tab_layout,
                container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        FeedProviderImpl.removeFragmentBridgeCallBack(this)
    }

    override fun onResume() {
        super.onResume()
        // Posted to contentView so setAllLabel runs after work already queued on that view. If
        // contentView is null, nothing runs.
        contentView?.post { setAllLabel() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 内容区
        contentView =
            view.findViewById<ContentStoreTabView>(com.torbedor.shortplay.feed.impl.R.id.content)
                ?.also { tabView ->
                    tabView.view?.setBackgroundColor(Color.TRANSPARENT)
                    // Events raised by the tab view are passed straight back to its own onEvent.
                    tabView.eventBlock = { event -> tabView.onEvent(event) }

                    tabView.uiStyle = RankContentUIStyle(
                        { name, type -> clickTop2Tab(name, type) },
                        IMainTabProvider.Tab.MainRecommendRankingHot
                    )
                    // 调整tab的高度和边距
                    tabView.tab?.layoutParams?.let {
                        (it as? LinearLayout.LayoutParams)?.apply {
                            // The tab strip becomes 24dp high with a 12dp top margin. These
                            // changes apply only when the params are LinearLayout.LayoutParams.
                            this.height = 24f.dp.toInt()
                            this.topMargin = 12f.dp.toInt()
                            this.bottomMargin = 0f.dp.toInt()
                        }
                    }
                    tabView.tab?.setPadding(0, 0, 0, 0)

                    // The shared ViewModel is passed as both of the last two arguments.
                    tabView.bindLifecycleOwnerAndDataSource(
                        viewLifecycleOwner,
                        childFragmentManager,
                        lifecycle,
                        viewModel,
                        viewModel
                    )
                    tabView.view?.apply {
                        ImageView(context).apply {
                            this.setImageResource(com.torbedor.shortplay.feed.impl.R.drawable.ic_rank_top_tab_mask)
                        }.also {
                            // A 16dp by 24dp mask image is added at the right edge, matching the
                            // 24dp tab height set above.
                            tabView.addView(it, FrameLayout.LayoutParams(16f.dp.toInt(),
                                24f.dp.toInt(), Gravity.RIGHT))
                        }
                    }
                }

        // 同步主tab记录的索引到ViewPager
        (IMainTabProvider.insOrNull()?.getCurTabIndexLiveData(IMainTabProvider.Tab.MainRecommendRankingHot))?.let { liveData ->
            contentView?.viewPager2?.let { viewPager ->
                viewPager.setCurrentItem(liveData.value ?: 0, false)
            }
            // A null initial value falls back to page 0. Later index changes move the pager
            // without animation, and the comparison skips the call when the pager is already on
            // that index.
            liveData.observe(viewLifecycleOwner) { index ->
                if (index != contentView?.viewPager2?.currentItem) {
                    contentView?.viewPager2?.setCurrentItem(index, false)
                }
            }
        }
    }

    /**
     * Nothing happens on this bridge callback.
     */
    override fun onConfigRequestSuccess() {}
}
