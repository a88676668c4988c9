/*
 * Hosts the theater tab: a channel pager with a search bar, a last-watched reminder bar, a
 * top-right activity button and a one-time overlay that explains it, with tracking events for
 * each. onCreateView inflates the views from the plugin context. onViewCreated then binds the
 * content view to ContentTabViewModel, observes its channel list, reminder data, hot words, render
 * and error flows, and moves the pager when the bottom-tab index changes or the channel-jump flow
 * emits. Updates to the operation slot arrive through onOperationInfoUpdated and set
 * curResourceConfig, which the button image, its click and exposure events, and the overlay all
 * read. onResume reports page entry, may open the theater popup, and shows the overlay at most
 * once per account and material; onPause stops hot-word cycling and closes the overlay. The
 * toufang events read a shared open-page URL held by the hoist provider, and the render events
 * clear it, while per-instance flags keep each event to a single send.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import com.qihoo360.replugin.RePlugin
import com.torbedor.app.account.api.account
import com.torbedor.app.apm.api.IMonitorCrash
import com.torbedor.app.contentstore.model.local.LocalChannelItemModel
import com.torbedor.app.contentstore.view.contentview.ContentStoreTabView
import com.torbedor.app.image.api.loadImage
import com.torbedor.app.track.ITrackPage
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.app.util.DoElse
import com.torbedor.app.util.NotDoElse
import com.torbedor.base.FragmentBase
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.base.notify.NotifyPermission
import com.torbedor.eva.hoist.api.IHoistProvider
import com.torbedor.eva.main.api.provider.IMainTabProvider
import com.torbedor.incentive.redpackage.floatView.FloatManagerProxy
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.router.api.Router
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.bean.content.getOrigin
import com.torbedor.shortplay.feed.impl.player.data.TheaterActivityOverlayKVStorage
import com.torbedor.shortplay.feed.impl.player.provider.FeedProviderImpl
import com.torbedor.shortplay.feed.impl.player.provider.FragmentBridgeCallBack
import com.torbedor.shortplay.feed.impl.player.ui.content.ContentEventBlock
import com.torbedor.shortplay.feed.impl.player.ui.content.CusContentUIStyle
import com.torbedor.shortplay.feed.impl.player.ui.content.ImageLoader
import com.torbedor.shortplay.feed.impl.player.ui.view.SearchBar
import com.torbedor.shortplay.feed.impl.player.ui.vm.BrowseTaskViewModel
import com.torbedor.shortplay.feed.impl.player.ui.vm.ContentTabViewModel
import com.torbedor.shortplay.operation.api.IOperationCfgProvider
import com.torbedor.shortplay.operation.api.IOperationProvider
import com.torbedor.shortplay.operation.api.OperationConst
import com.torbedor.shortplay.operation.api.OperationInfoListener
import com.torbedor.shortplay.operation.api.data.Material
import com.torbedor.shortplay.push.api.PushJump
import com.torbedor.shortplay.push.api.provider.IPushCfgProvider
import com.torbedor.shortplay.search.api.bean.HostWordItem
import com.torbedor.ui.widget.magicindicator.buildins.commonnavigator.CommonNavigator
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.Util
import com.torbedor.utils.db.SPHelperTemp
import com.torbedor.utils.extension.getDp
import com.torbedor.utils.extension.gone
import com.torbedor.utils.extension.invisible

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * The route path registers this fragment with the router. It implements the bridge callback so
 * that FeedProviderImpl can reach it between onCreateView and onDestroyView, and the operation
 * listener so that slot updates reach onOperationInfoUpdated.
 */
@Module("feed")
@Route(path = "/plugin/MAIN/feed/ContentTabFragment")
class ContentTabFragment : FragmentBase(), ITrackPage, FragmentBridgeCallBack, OperationInfoListener {
    /**
     * Set from the hoist provider callback registered in onCreate.
     */
    private var isTouFang = false
    /**
     * Keeps task_toufang_getpage to one send per fragment instance, however many times onResume
     * calls enterPage.
     */
    private var isReportTouFangGetEvent = false
    /**
     * Set after the success event for rendering completed. renderPageFail also checks it, so a
     * failure is never sent after a success.
     */
    private var isReportTouFangRenderCompleteEvent = false
    /**
     * Keeps the failure event to a single send; it does not block the success event.
     */
    private var isReportTouFangRenderFail = false
    companion object {
        const val TAG = "ContentTabFragment"
        /**
         * Three content-store background drawables, visible across the module.
         */
        internal val CONTENT_BACKGROUND_LIST = listOf(
            R.drawable.vest_feed_bg_content_store1,
            R.drawable.vest_feed_bg_content_store2,
            R.drawable.vest_feed_bg_content_store3,
        )
        /**
         * Key that carries the search text in trackClick's extraParams for SEARCH_BAR.
         */
        const val TRACK_PARAMS_KEY_SEARCH_BAR = "search_bar"
        /**
         * Key that trackClick reads for THEATER_ACTIVITY_OVERLAY: true selects the auto-dismiss
         * content label, while false or a missing key selects the manual-close label.
         */
        const val TRACK_PARAMS_KEY_THEATER_ACTIVITY_OVERLAY_IS_AUTO_DISMISS = "theater_activity_overlay_is_auto_dismiss"
    }

    /**
     * Chooses which branch of trackClick builds the click_theater_content payload. All three
     * branches share the event name and differ in their position and content fields.
     */
    enum class ContentTabFragmentClickEvent {
        SEARCH_BAR,
        THEATER_ACTIVITY_BUTTON,
        THEATER_ACTIVITY_OVERLAY
    }

    /**
     * Root inflated in onCreateView. It stays null when inflation fails, which leaves every view
     * field below null, so the later safe calls do nothing.
     */
    private var rootView: View? = null

    /**
     * Padded by the status bar height in onCreateView so that content starts below the bar.
     */
    private var containerView: View? = null
    /**
     * Large last-watched bar. The showFloatView observer shows it, and handleFloatViewTransition
     * swaps it for smallFloatView on a later page change.
     */
    private var floatView: View? = null
    /**
     * Compact form of the reminder. It is set INVISIBLE when data arrives and made visible only by
     * handleFloatViewTransition.
     */
    private var smallFloatView: View? = null

    private var backgroundImageView: ImageView? = null
    internal var contentView: ContentStoreTabView? = null
    /**
     * These four flags pair with fadeLeftTabMaskView and fadeRightTabMaskView. At most one flag of
     * each side's pair is true, and a call for a fade already running in that direction returns
     * without restarting it.
     */
    private var isLeftTabMaskViewFadingIn: Boolean = false
    private var isLeftTabMaskViewFadingOut: Boolean = false
    private var isRightTabMaskViewFadingIn: Boolean = false
    private var isRightTabMaskViewFadingOut: Boolean = false

    private var tabLeftMaskView: ImageView? = null
    private var tabRightMaskView: ImageView? = null
    
    /**
     * Push target read in onResume. enterPage reports is_pushin from it and then sets it back to
     * null, so only the first entry after a push counts as push-in.
     */
    private var target: PushJump.TargetPage? = null

    internal var theaterActivityButton: ImageView? = null
    internal var searchBarView: SearchBar? = null
    /**
     * Image material chosen for the top-right slot, or null when the default drawable is shown.
     * Exposure and click tracking read it, and so does the overlay check in onResume.
     */
    private var curResourceConfig: Material? = null

    /**
     * Full-area view shown together with the overlay, so that a touch outside the overlay can
     * close it.
     */
    private var maskViewForCaptureTouchEvent: View? = null
    private var theaterActivityOverlayContainer: View? = null
    private var theaterActivityOverlayTitle: TextView? = null
    private var theaterActivityOverlaySubtitle: TextView? = null
    private var theaterActivityOverlayCancel: View? = null
    /**
     * Pending auto-dismiss task. It is kept so that hide and onDestroy can remove it from the
     * handler.
     */
    private var overlayDismissRunnable: Runnable? = null
    /**
     * True from showTheaterActivityOverlay until hideTheaterActivityOverlay. hide returns early
     * while it is false, so each shown overlay is tracked as closed only once.
     */
    private var isOverlayShowing = false
    /**
     * Ensures the enter-page observer on channelListLiveData is added only once, even though
     * onResume can run many times before the list arrives.
     */
    private var isChannelListEnterObserved = false


    /**
     * Created on first access and scoped to this fragment. setNavKey runs once, right after
     * creation and before any caller receives the model.
     */
    internal val viewModel: ContentTabViewModel by lazy {
        ViewModelProvider(this)[ContentTabViewModel::class.java].apply {
            setNavKey()
        }
    }

    /**
     * Holds the BrowseTaskViewModel object itself, not an instance from ViewModelProvider, so its
     * timer and task list are not tied to this fragment's lifecycle.
     */
    private val browseTaskViewModel = BrowseTaskViewModel
    
    /**
     * Reacts only to the ACTIVITY_THEATER_TOP slot and decides what the top-right button shows.
     * With no strategy, or with no img materials, it clears curResourceConfig and sets the default
     * coin drawable with a click that opens the welfare page. Otherwise it stores the first img
     * material and loads it as a GIF or a still image. In every path, exposure is sent only while
     * the button is visible and the main tab is on the store index.
     */
    override fun onOperationInfoUpdated(operationPos: String) {
        super.onOperationInfoUpdated(operationPos)

        if (operationPos == OperationConst.position.ACTIVITY_THEATER_TOP.value) {
            
            // 获取运营位配置
            val strategyConfig = IOperationProvider.insOrNull()?.getStrategyForOperationPos(operationPos)
            // With no strategy the default drawable is used, and the return skips the material
            // lookup.
            if (strategyConfig == null) {
                // 没有找到strategy，使用默认图片
                curResourceConfig = null
                // The launch runs in the fragment lifecycleScope on Main, so it is cancelled if
                // the fragment is destroyed first. The default drawable comes from the plugin's
                // resources.
                lifecycleScope.launch(Dispatchers.Main) {
                    val defaultDrawable = ResourcesCompat.getDrawable(
                        RePlugin.getPluginContext().resources,
                        R.drawable.bg_theater_activity_receive_coins,
                        null
                    )
                    theaterActivityButton?.setImageDrawable(defaultDrawable)
                    theaterActivityButton?.setOnClickListener {
                        Router.getInstance().startFragment(context, "/main/web/welfare/", null)
                        trackClick(ContentTabFragmentClickEvent.THEATER_ACTIVITY_BUTTON)
                    }
                    // Exposure requires the button to be VISIBLE and the main tab's current index
                    // to equal MainStore's, so an update that arrives while another tab is
                    // selected is not reported.
                    if (theaterActivityButton?.visibility == View.VISIBLE &&
                        IMainTabProvider.insOrNull()?.getCurTabIndex(IMainTabProvider.Tab.Main) == IMainTabProvider.Tab.MainStore.index) {
                        exposeTheaterActivityButton()
                    }
                }
                return
            }
            
            // 过滤出图片素材
            val imgList = IOperationProvider.insOrNull()?.getMaterialsForOperationPos(operationPos)?.filter { it.material_type == "img" }
            if (imgList.isNullOrEmpty()) {
                // 没有图片素材，使用默认图片
                curResourceConfig = null
                lifecycleScope.launch(Dispatchers.Main) {
                    val defaultDrawable = ResourcesCompat.getDrawable(
                        RePlugin.getPluginContext().resources,
                        R.drawable.bg_theater_activity_receive_coins,
                        null
                    )
                    theaterActivityButton?.setImageDrawable(defaultDrawable)
                    theaterActivityButton?.setOnClickListener {
                        Router.getInstance().startFragment(context, "/main/web/welfare/", null)
                        trackClick(ContentTabFragmentClickEvent.THEATER_ACTIVITY_BUTTON)
                    }
                    if (theaterActivityButton?.visibility == View.VISIBLE &&
                        IMainTabProvider.insOrNull()?.getCurTabIndex(IMainTabProvider.Tab.Main) == IMainTabProvider.Tab.MainStore.index) {
                        exposeTheaterActivityButton()
                    }
                }
                return
            }
            
            // 只取imgList第零个 material_type 为 img
            val selectedMaterial = imgList.firstOrNull { it.material_type == "img" }
            if (selectedMaterial == null) {
                return
            }
            // 更新curResourceConfig
            curResourceConfig = selectedMaterial

            // An img_type of image/gif selects the GIF loader; any other value, including null,
            // goes to the still-image loader.
            if (selectedMaterial.img_type == "image/gif"){
                // 处理gif
                theaterActivityButton?.let { button ->
                    lifecycleScope.launch(Dispatchers.Main) {
                        loadGifTheaterButton(button, selectedMaterial, this@ContentTabFragment)
                    }
                }
            }else{
                // 处理img
                theaterActivityButton?.let { button ->
                    lifecycleScope.launch(Dispatchers.Main) {
                        loadImageTheaterButton(button, selectedMaterial, this@ContentTabFragment)
                    }
                }
            }

            // Runs as soon as the loads are launched, not when they finish, so this exposure can
            // come before the image appears.
            if (theaterActivityButton?.visibility == View.VISIBLE &&
                IMainTabProvider.insOrNull()?.getCurTabIndex(IMainTabProvider.Tab.Main) == IMainTabProvider.Tab.MainStore.index) {
                exposeTheaterActivityButton()
            }
            
        }
    }


    /**
     * Undoes the listener registration made in onViewCreated, calls the provider's onDestroy, and
     * drops any pending auto-dismiss task so that it cannot run after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        IOperationProvider.insOrNull()?.unregisterListener(this)

        IOperationProvider.insOrNull()?.onDestroy()

        // 清理 overlay 相关
        overlayDismissRunnable?.let { 
            HandlerUtil.getCurrHandler().removeCallbacks(it) 
        }
    }

    /**
     * Pairs with addFragmentBridgeCallBack in onCreateView, so the provider holds this fragment
     * only while its view exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        FeedProviderImpl.removeFragmentBridgeCallBack(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // For the life of the fragment, the callback copies the hoist provider's flag into
        // isTouFang.
        IHoistProvider.insOrNull()?.registerCallback { isToufang ->
            isTouFang = isToufang
        }
    }

    /**
     * Registers the bridge callback, then inflates through the plugin context's LayoutInflater so
     * the layout and its resources come from the plugin. An inflation error is caught and
     * reported, and the method then returns null, leaving the fragment without a view. On success
     * it looks up the reminder, button, search and overlay views once, and the other lifecycle
     * methods use those lookups.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        FeedProviderImpl.addFragmentBridgeCallBack(this)

        val r = runCatching {
            LayoutInflater.from(RePlugin.getPluginContext()).inflate(R.layout.fragment_short_play, container, false)
        }.onFailure {
            // The custom error report carries the class name of the plugin context as an extra
            // field.
            IMonitorCrash.insOrNull()?.reportCustomErr(
                "剧场tab布局加载失败",
                "crash",
                it,
                hashMapOf("ctxClass" to RePlugin.getPluginContext().javaClass.name)
            )
        }.getOrNull()

        rootView = r

        containerView = rootView?.findViewById(R.id.container)
        // 初始化视图
        floatView = rootView?.findViewById<View?>(R.id.lastWatchView)
        smallFloatView = rootView?.findViewById<View?>(R.id.last_small_watch_view)
        theaterActivityButton = rootView?.findViewById(R.id.theater_activity_button)
        searchBarView = rootView?.findViewById(R.id.search_bar)
        // Sets only the top padding, to the status bar height; the other sides are zero.
        containerView?.setPadding(0, Util.getStatusBarHeight(), 0, 0)

        // 初始化 overlay 相关视图
        maskViewForCaptureTouchEvent = rootView?.findViewById(R.id.mask_view_capture_touch_event)
        theaterActivityOverlayContainer = rootView?.findViewById(R.id.theater_activity_overlay_container)
        theaterActivityOverlayTitle = rootView?.findViewById(R.id.theater_activity_overlay_title)
        theaterActivityOverlaySubtitle = rootView?.findViewById(R.id.theater_activity_overlay_subtitle)
        theaterActivityOverlayCancel = rootView?.findViewById(R.id.theater_activity_overlay_cancel)

        return rootView
    }

    /**
     * Connects the views to their data. It requests the slot data and registers for slot updates,
     * configures the content view and its pager, and starts the observers and flow collectors.
     * Each observer and collector is tied to the view lifecycle.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 初始化运营位数据
        IOperationProvider.insOrNull()?.getOperationInfo(OperationConst.position.ACTIVITY_THEATER_TOP.value)
        IOperationProvider.insOrNull()?.registerListener(this)

        backgroundImageView = view.findViewById(R.id.background_image)

        contentView = view.findViewById(R.id.content)
        contentView?.apply {
            // Makes the content view's own background transparent so that backgroundImageView
            // behind it shows through.
            this.view?.setBackgroundColor(Color.TRANSPARENT)

            // Each event block manager receives an ImageLoader under KEY_IMAGE_LOADER and a
            // ContentEventBlock that shares this fragment's tracker and view model.
            this.setEventBlock { eventBlockManager ->
                eventBlockManager.putData("KEY_IMAGE_LOADER", ImageLoader())
                eventBlockManager.addBlock(
                    ContentEventBlock(eventBlockManager.lifecycleScope, mViewTrack, viewModel)
                )
            }

            // The next-tab action given to the style does nothing here.
            val jumpNextTab: () -> Unit = {}
            val uiStyle = CusContentUIStyle(jumpNextTab, owner = this@ContentTabFragment)
            setUIStyle(uiStyle)
            
            // Fixes the tab strip height at 50 dp with zero vertical margins. The as? cast skips
            // the change when the parent's params are not LinearLayout ones.
            tab?.let { tabView ->
                (tabView.layoutParams as? LinearLayout.LayoutParams)?.let { layoutParams ->
                    layoutParams.height = 50.getDp().toInt()
                    layoutParams.topMargin = 0
                    layoutParams.bottomMargin = 0.getDp().toInt() // 底部间距设为0
                }
            }
            
            // 设置tab的padding也为0
            tab?.setPadding(0, 0, 0, 0)

            // The view model is passed for both trailing parameters, and the bindings follow the
            // view lifecycle owner.
            bindLifecycleOwnerAndDataSource(
                viewLifecycleOwner,
                childFragmentManager,
                lifecycle,
                viewModel,
                viewModel,
            )

            // On each selection the callback restyles the header for that channel and loads its
            // background. On every selection after the first it also sends a tab click event and
            // shrinks the reminder bar.
            viewPager2?.registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                // The first onPageSelected goes through without a click event or a float
                // transition; later selections get both.
                var isFirstSelected = true
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int,
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    // Reads the channel at this position from the live list. A null list or an
                    // out-of-range position gives null, which skips the styling, although
                    // loadImage is still called with a null source.
                    val dataGroups = viewModel.channelListLiveData.value
                    val channelItemModel: LocalChannelItemModel? = dataGroups?.getOrNull(position)
                    val cusChannelItemModel = channelItemModel?.getOrigin()
                    cusChannelItemModel?.run {
                        // Launched on Main in the fragment's lifecycleScope, so the styling runs
                        // after this callback returns.
                        this@ContentTabFragment.lifecycleScope.launch(Dispatchers.Main) {
                            applyChannelStyle(uiStyle, this@run)
                        }
                    }

                    backgroundImageView?.let {
                        // onPageImageLoaded(position) builds the completion callback for this
                        // page.
                        it.loadImage(channelItemModel?.getOrigin()?.backgroundImg, onLoadComplete = onPageImageLoaded(position))
                    }

                    if (isFirstSelected) {
                        isFirstSelected = false
                    } else {
                        // 发送埋点
                        this@ContentTabFragment.mViewTrack.doTrackEvent(
                            "click_theater_content",
                            JSONObject().apply {
                                // Example: selecting position 2, where item 2 has title T and key
                                // k, sends top_tab T, top_tab_type k and content T, along with the
                                // fixed position and bar_tab values.
                                putIfAbsent("position", "剧场页一级导航")
                                putIfAbsent("bar_tab", "剧场")
                                viewModel.channelListLiveData.value?.getOrNull(position)?.let {
                                    putIfAbsent(
                                        "content",
                                        it.title
                                    )
                                    putIfAbsent("top_tab", it.title)
                                    putIfAbsent("top_tab_type", it.key)
                                }
                            })
                        // 切换tab的时候处理浮层
                        this@ContentTabFragment.handleFloatViewTransition()
                    }
                }
            })
        }
        // Fires each time the view model posts last-watched data. It stamps the current time under
        // float_view_last_show_time, fills and shows the large bar, prepares the compact bar
        // hidden, and sends one get_mod_guidebar exposure for the large bar.
        viewModel.showFloatView.observe(viewLifecycleOwner) { absEpisodesData ->
            SPHelperTemp.getInstance().setLong("float_view_last_show_time", System.currentTimeMillis())
            floatView?.let { floatView ->
                // Set up click listeners for floatView
                floatView.setOnClickListener { }
                floatView.isVisible = true
                floatView.findViewById<ImageView>(R.id.ivCover)?.let { coverView ->
                    coverView.loadImage(absEpisodesData.collectionInfo?.cover)
                }
                floatView.findViewById<TextView>(R.id.playName)?.let { nameView ->
                    nameView.text = absEpisodesData.collectionInfo?.playName
                }
                floatView.findViewById<TextView>(R.id.lastWatchOrder)?.let { orderView ->
                    orderView.text = "上次观看至第${absEpisodesData.collectionInfo?.order}集"
                }
                floatView.findViewById<TextView>(R.id.goWatch)?.let { goWatchButton ->
                    goWatchButton.setOnClickListener({ watchButton ->
                        this@ContentTabFragment.floatView?.isVisible = false
                        this@ContentTabFragment.mViewTrack.doTrackEvent(
                            "click_mod_guidebar",
                            JSONObject().apply {
                                putIfAbsent("content", (watchButton as TextView).text)
                                putIfAbsent("duanju_id", absEpisodesData.collectionInfo?.playId)
                                putIfAbsent("duanju_name", absEpisodesData.collectionInfo?.playName)
                                putIfAbsent("bar_tab", "剧场")
                            })
                        // A missing order starts at episode 1 and a missing playId passes an empty
                        // id. Watch progress is sent only for ExternalVideoModel data; otherwise
                        // it is 0.
                        IPlayerProvider.insOrNull()?.goEpisodesPlay(
                            absEpisodesData.collectionInfo?.order ?: 1,
                            absEpisodesData.collectionInfo?.playId ?: "",
                            bundleOf(
                                "key_bundle_data_form" to "剧场页-上次观看",
                                "feed_now_video_progress" to ((absEpisodesData as? ExternalVideoModel)?.watchProgress ?: 0L)
                            )
                        )
                    })
                }

                // Requires ivClose in the layout, because this lookup is used without a null
                // check, unlike the lookups above.
                floatView.findViewById<ImageView>(R.id.ivClose)
                    .setOnClickListener {
                        this@ContentTabFragment.mViewTrack.doTrackEvent(
                            "click_mod_guidebar",
                            JSONObject().apply {
                                putIfAbsent("content", "关闭")
                                putIfAbsent("duanju_id", absEpisodesData.collectionInfo?.playId)
                                putIfAbsent("duanju_name", absEpisodesData.collectionInfo?.playName)
                                putIfAbsent("bar_tab", "剧场")
                            })
                        this@ContentTabFragment.floatView?.isVisible = false
                    }

                // 发送曝光埋点
                this@ContentTabFragment.mViewTrack.doTrackEvent("get_mod_guidebar", JSONObject().apply {
                    putIfAbsent("duanju_id", absEpisodesData.collectionInfo?.playId)
                    putIfAbsent("duanju_name", absEpisodesData.collectionInfo?.playName)
                    putIfAbsent("bar_tab", "剧场")
                })
            }

            // The compact bar is filled now but stays INVISIBLE, keeping its space, until
            // handleFloatViewTransition shows it.
            smallFloatView?.let {
                it.invisible()
                it.findViewById<ImageView>(R.id.iv_small_cover)?.let { coverView ->
                    coverView.loadImage(absEpisodesData.collectionInfo?.cover)
                }
                // Tapping the compact bar sets it GONE, tracks the tap, and opens the same episode
                // and progress as the large bar's watch button.
                it.setOnClickListener({
                    // 隐藏当前的 smallFloatView
                    this@ContentTabFragment.smallFloatView?.gone()
                    this@ContentTabFragment.mViewTrack.doTrackEvent(
                        "click_mod_guidebar",
                        JSONObject().apply {
                            putIfAbsent("content", "继续追剧")
                            putIfAbsent("duanju_id", absEpisodesData.collectionInfo?.playId)
                            putIfAbsent("duanju_name", absEpisodesData.collectionInfo?.playName)
                            putIfAbsent("bar_tab", "剧场")
                        })
                    IPlayerProvider.insOrNull()?.goEpisodesPlay(
                        absEpisodesData.collectionInfo?.order ?: 1,
                        absEpisodesData.collectionInfo?.playId ?: "",
                        bundleOf(
                            "key_bundle_data_form" to "剧场页-上次观看",
                            "feed_now_video_progress" to ((absEpisodesData as? ExternalVideoModel)?.watchProgress ?: 0L)
                        )
                    )
                })
                it.findViewById<ImageView>(R.id.iv_small_close)?.setOnClickListener {
                    this@ContentTabFragment.smallFloatView?.gone()
                    this@ContentTabFragment.mViewTrack.doTrackEvent(
                        "click_mod_guidebar",
                        JSONObject().apply {
                            putIfAbsent("content", "关闭")
                            putIfAbsent("duanju_id", absEpisodesData.collectionInfo?.playId)
                            putIfAbsent("duanju_name", absEpisodesData.collectionInfo?.playName)
                            putIfAbsent("bar_tab", "剧场")
                        })
                }
            }
        }
        // 接收底部Tab状态并同步viewPager
        IMainTabProvider.insOrNull()?.getCurTabIndexLiveData(IMainTabProvider.Tab.MainStore)
            ?.observe(viewLifecycleOwner) { index ->
                val tabKey = IMainTabProvider.insOrNull()?.getTabIndexKey(index, IMainTabProvider.Tab.MainStore)
                if (tabKey == null) {
                    // 没有对应的key，按索引切换子Tab
                    contentView?.viewPager2?.let { viewPager ->
                        if (viewPager.currentItem != index) 
                            viewPager.setCurrentItem(index, true)
                    }
                } else {
                    // 同步到对应的子Tab
                    contentView?.viewPager2?.let { viewPager ->
                        val targetIdx = viewModel.channelListLiveData.value?.indexOfFirst { ch -> ch.key == tabKey } ?: 0
                        if (viewPager.currentItem != targetIdx) 
                            viewPager.setCurrentItem(targetIdx, true)
                    }
                }
            }
        
        // 设置搜索栏点击事件
        searchBarView?.apply {
            // If the shown text still equals the current hot word, the search page opens with that
            // hot word item; if the text differs, it opens with null.
            setOnClickListener {
                if (searchText == viewModel.hotWordDisplay.value.keyword)
                    viewModel.navigateToSearchPage(viewModel.hotWordDisplay.value)
                else
                    viewModel.navigateToSearchPage(null)
                trackClick(ContentTabFragmentClickEvent.SEARCH_BAR, JSONObject().apply {
                    putIfAbsent(TRACK_PARAMS_KEY_SEARCH_BAR, searchBarView?.searchText)
                })
            }
            // The search button passes the current text, when there is one, to the view model.
            // Both listeners track the same SEARCH_BAR click with the visible text.
            setOnSearchButtonClickListener {
                searchText?.let { viewModel.searchButtonClick(it) }
                trackClick(ContentTabFragmentClickEvent.SEARCH_BAR, JSONObject().apply {
                    putIfAbsent(TRACK_PARAMS_KEY_SEARCH_BAR, searchBarView?.searchText)
                })
            }
            // Each animation load is wrapped on its own, so if one fails to load the other is
            // still set and the bar is still shown.
            kotlin.runCatching {
                setContentInAnim(AnimationUtils.loadAnimation(RePlugin.getPluginContext(), R.anim.slide_in_bottom))
            }
            kotlin.runCatching {
                setContentOutAnim(AnimationUtils.loadAnimation(RePlugin.getPluginContext(), R.anim.slide_out_top))
            }
            visibility = View.VISIBLE
        }

        // 显示剧场运营位按钮
        theaterActivityButton?.visibility = View.VISIBLE

        // 调整contentView的布局
        val layoutParams = contentView?.layoutParams as? ViewGroup.MarginLayoutParams
        layoutParams?.topMargin = 0
        contentView?.layoutParams = layoutParams

        // Collected on IO, with only the text reset switching to Main. A true value blanks the
        // search text and hint; false starts hot-word cycling in the view model.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            viewModel.isComplianceContentProcedure().collect { isComplianceContent ->
                if (isComplianceContent) {
                    withContext(Dispatchers.Main) {
                        searchBarView?.apply {
                            setSearchText("")
                            setHint("")
                        }
                    }
                } else {
                    viewModel.startHotWordsUpdate()
                }
            }
        }
        // 监听热词变化
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Each emitted hot word goes to a HostWordCollector built for this fragment.
            viewModel.hotWordDisplay.collect(HostWordCollector(this@ContentTabFragment))
        }
        // 跳转到指定频道
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // collectLatest drops the handling of an older key when a newer one arrives. A key
            // with no match, or no list yet, gives -1 and leaves the pager where it is.
            FeedProviderImpl.channelJumpFlow.collectLatest { channelKey ->
                val index = viewModel.channelListLiveData.value?.indexOfFirst { it.key == channelKey } ?: -1
                if (index >= 0) {
                    contentView?.viewPager2?.setCurrentItem(index, true)
                }
            }
        }
        // 监听渲染完成事件
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // Only true values count; renderPageCompleted itself guards against repeats.
            viewModel.renderCompleted.collect {
                if (it) {
                    renderPageCompleted()
                }
            }
        }
        // 监听错误信息
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // Each error pair is reported with its first element as the code and its second as the
            // message.
            viewModel.errorData.collect {
                renderPageFail(
                    errorCode = it.first,
                    errorMsg = it.second
                )
            }
        }

        // 设置剧场运营位相关的事件处理
        setupTheaterActivityOverlay()
    }

    /**
     * Runs on every return to the theater. It hides the coin float views, refreshes the browse
     * task, restarts hot words, reports page entry, may open the theater popup, checks the
     * reminder, clears the consumed push and shortcut flags, and then shows either the overlay or
     * a plain button exposure.
     */
    override fun onResume() {
        super.onResume()
        hideFloatView()
        browseTaskViewModel.refreshTaskList(true)
        browseTaskViewModel.resetTimer()
        // replayCache.firstOrNull() is null until the compliance flow has emitted, so hot words
        // refresh only once a false value is known. A true value, or no value yet, skips the
        // refresh.
        if (viewModel.isComplianceContentProcedure().replayCache.firstOrNull() == false) {
            viewModel.refreshHotWords()
            viewModel.startHotWordsUpdate()
        }
        // Read here, before enterPage consumes it.
        target = IPushCfgProvider.insOrNull()?.getPushJumpTarget()
        // With no channel list yet, entry is reported when the list arrives. The observer's owner
        // is the fragment, so it outlives view recreation, and the flag keeps it from being added
        // twice.
        if (viewModel.channelListLiveData.value == null) {
            if (!isChannelListEnterObserved) {
                isChannelListEnterObserved = true
                viewModel.channelListLiveData.observe(this@ContentTabFragment) { list ->
                    enterPage(
                        list?.getOrNull(contentView?.viewPager2?.currentItem ?: 0)?.title,
                        list?.getOrNull(contentView?.viewPager2?.currentItem ?: 0)?.key
                    )
                }
            }
        } else {
            // With a list present, the title and key of the pager's current item are reported now;
            // position 0 is used when there is no pager.
            val title = viewModel.channelListLiveData.value?.getOrNull(
                contentView?.viewPager2?.currentItem ?: 0
            )?.title
            val key = viewModel.channelListLiveData.value?.getOrNull(
                contentView?.viewPager2?.currentItem ?: 0
            )?.key
            enterPage(title, key)
        }

        // 非推送、非快捷方式、非支付中时展示剧场弹窗
        if (IPushCfgProvider.insOrNull()?.getPushJumpTarget() == null) {
            if (IOperationCfgProvider.insOrNull()?.isFromShortCutFlag() != true) {
                if (IOperationCfgProvider.insOrNull()?.isPaying() != true) {
                    IOperationProvider.insOrNull()?.showOperationDialog(
                        RePlugin.getPluginContext(),
                        OperationConst.position.POP_THEATRE.value,
                        mViewTrack,
                        onOperationEventListener = object : OperationConst.OnOperationEventListener {
                            // Short-play materials open episode 0 of short_play_id, with the popup
                            // position as from_scene and the material id in the data-form tag.
                            // elseLet carries the landing_url route for the other case.
                            override fun onJump(material: Material) {
                                val shortPlay = material.isShortPlay()
                                val result = if (shortPlay) {
                                    IPlayerProvider.insOrNull()?.goEpisodesPlay(
                                        0,
                                        material.short_play_id.toString(),
                                        Bundle().apply {
                                            putString("from_scene", OperationConst.position.POP_THEATRE.value)
                                            putString("key_bundle_data_form", "推剧弹窗-${material.id}")
                                        }
                                    )
                                    NotDoElse(shortPlay)
                                } else {
                                    DoElse(shortPlay)
                                }
                                result.elseLet {
                                    Router.getInstance().startFragment(this@ContentTabFragment.context, material.landing_url, null)
                                }
                            }

                            // If the main tab's current index is not the store index when the
                            // dialog shows, the dialog is hidden right away.
                            override fun onShow(material: Material) {
                                super.onShow(material)
                                // 不在剧场tab时隐藏弹窗
                                if (IMainTabProvider.insOrNull()?.getCurTabIndex() != IMainTabProvider.Tab.MainStore.index) {
                                    IOperationProvider.insOrNull()?.hideOperationDialog(OperationConst.position.POP_THEATRE.value)
                                }
                            }
                        }
                    )
                    // The shortcut flag is cleared once the popup has been requested.
                    IOperationCfgProvider.insOrNull()?.clearShortCutFlag()
                }
            }
        }
        viewModel.checkNeedShowFloatView()
        // A theater push target is cleared only after enterPage and the popup check have read it,
        // so the next resume is not treated as push-driven.
        if (IPushCfgProvider.insOrNull()?.getPushJumpTarget() == PushJump.TargetPage.theater) {
            IPushCfgProvider.insOrNull()?.clearJumpTarget()
        }
        if (IOperationCfgProvider.insOrNull()?.isFromShortCutFlag() == true) {
            IOperationCfgProvider.insOrNull()?.clearShortCutFlag()
        }
        // The overlay or plain exposure runs only while the button is visible and the store tab is
        // current. The overlay appears once per account and material. Example: account name a and
        // material id 7 give the key a_7. If lastShownResourceId already equals a_7, or show_layer
        // is false, only the plain exposure is sent.
        if (theaterActivityButton?.visibility == View.VISIBLE &&
            IMainTabProvider.insOrNull()?.getCurTabIndex(IMainTabProvider.Tab.Main) == IMainTabProvider.Tab.MainStore.index) {
            val config = curResourceConfig
            if (config != null) {
                if (TheaterActivityOverlayKVStorage.lastShownResourceId != "${account().name}_${config.id}"
                    && config.show_layer) {
                    showTheaterActivityOverlay(config)
                    // An exposure sent while the overlay is up carries is_mask_status true.
                    exposeTheaterActivityButton(true)
                } else {
                    exposeTheaterActivityButton()
                }
            } else {
                exposeTheaterActivityButton()
            }
        }
        NotifyPermission.showNotifyPermissionTip(mViewTrack)
    }

    /**
     * Sends the success event for rendering completed, at most once per instance, when the
     * open-page URL points at the theater. It includes the current channel's title and key, or
     * empty strings when they are absent. Clearing the URL afterwards also stops the checks in
     * renderPageFail and in later enterPage calls from matching.
     */
    private fun renderPageCompleted() {
        val name = viewModel.channelListLiveData.value?.getOrNull(
            contentView?.viewPager2?.currentItem ?: 0
        )?.title.orEmpty()
        val key = viewModel.channelListLiveData.value?.getOrNull(
            contentView?.viewPager2?.currentItem ?: 0
        )?.key.orEmpty()
        if (IHoistProvider.insOrNull()
                ?.getToufangOpenPageUrl()?.startsWith("page://main?target=theater") == true && !isReportTouFangRenderCompleteEvent
        ) {
            IHoistProvider.insOrNull()?.sendPageEvent(
                "task_toufang_renderingcompleted",
                "success",
                onExtBuild = {
                    it.put("top_tab", name)
                    it.put("top_tab_type", key)
                    it.put("bar_tab", "剧场")
                    it.put("page_type", getPageType())
                    it.put("page", getPageName())
                },
            )
            isReportTouFangRenderCompleteEvent = true
            IHoistProvider.insOrNull()?.setToufangOpenPageUrl(null)
        }
    }

    /**
     * Failure counterpart of renderPageCompleted. It is sent only if neither a success nor an
     * earlier failure was reported for this instance, with blank tab fields, and it also clears
     * the URL.
     */
    private fun renderPageFail(
        errorCode: String?, // 错误码
        errorMsg: String? // 错误信息
    ) {
        if (IHoistProvider.insOrNull()
                ?.getToufangOpenPageUrl()?.startsWith("page://main?target=theater") == true && !isReportTouFangRenderCompleteEvent && !isReportTouFangRenderFail
        ) {
            IHoistProvider.insOrNull()?.sendPageEvent(
                "task_toufang_renderingcompleted",
                "fail",
                errorCode,
                errorMsg,
                onExtBuild = {
                    kotlin.runCatching {
                        it.put("top_tab", "")
                        it.put("top_tab_type", "")
                        it.put("bar_tab", "剧场")
                        it.put("page_type", getPageType())
                        it.put("page", getPageName())
                    }
                },
            )
            isReportTouFangRenderFail = true
            IHoistProvider.insOrNull()?.setToufangOpenPageUrl(null)
        }
    }

    /**
     * Stops hot-word cycling, resets the browse timer, and closes a visible overlay without
     * animation; that close is tracked as a manual close.
     */
    override fun onPause() {
        super.onPause()

        // 暂停热词循环更新
        viewModel.stopHotWordsUpdate()
        // The browse task counts only time spent on the theater: its timer stops with the page.
        browseTaskViewModel.resetTimer()

        // 隐藏 overlay（如果正在展示）
        theaterActivityOverlayContainer?.let { container ->
            if (container.visibility == View.VISIBLE) {
                hideTheaterActivityOverlay(withAnimation = false)
            }
        }
    }
    
    // 曝光剧场运营位按钮
    private fun exposeTheaterActivityButton(isMaskStatus: Boolean = false) {
        mViewTrack.doTrackEvent("get_theater_content", JSONObject().apply {
            putIfAbsent("page_type", getPageType())
            putIfAbsent("page", getPageName())
            putIfAbsent("position", "右上角活动入口")
            putIfAbsent("bar_tab", "剧场")

            curResourceConfig?.let { config ->
                putIfAbsent("resource_id", config.strategy_id)
                putIfAbsent("material_id", config.id)

            }
            putIfAbsent("is_mask_status", isMaskStatus)
        })
    }

    // 剧场页面曝光埋点
    private fun enterPage(title: String?, key: String?) {
        mViewTrack.doTrackEvent("enter_theater_page", JSONObject().apply {
            putIfAbsent("top_tab", title)
            putIfAbsent("top_tab_type", key)
            putIfAbsent("bar_tab", "剧场")
            putIfAbsent("is_pushin", target != null)
            if(target != null) {
                putIfAbsent(PushJump.KEY_PUSH_TYPE, IPushCfgProvider.insOrNull()?.getPushType())
                putIfAbsent(PushJump.KEY_PUSH_ID, IPushCfgProvider.insOrNull()?.getPushID())
                putIfAbsent(PushJump.KEY_PUSH_COPY_WRITING_ID, IPushCfgProvider.insOrNull()?.getCopyWritingId())
            }
        })
        target = null

        if (
            IHoistProvider.insOrNull()?.getToufangOpenPageUrl()?.startsWith("page://main?target=theater") == true
            && !isReportTouFangGetEvent
        ) {
            IHoistProvider.insOrNull()?.sendPageEvent(
                "task_toufang_getpage",
                "success",
                onExtBuild = {
                    // 剧场tab相关埋点字段
                    kotlin.runCatching {
                        it.put("top_tab", title)
                        it.put("top_tab_type", key)
                        it.put("bar_tab", "剧场")
                        it.put("page_type", getPageType())
                        it.put("page", getPageName())
                    }
                },
            )
            isReportTouFangGetEvent = true
        }
    }


    /**
     * The page type and name fill every tracking payload built here and the extras of the hoist
     * events.
     */
    override fun getPageType(): String = "theater"

    override fun getPageName(): String {
        return "剧场"
    }

    /**
     * coreParams returns a new object on each call, so each branch fills its own payload.
     */
    internal fun trackClick(event: ContentTabFragmentClickEvent, extraParams: JSONObject? = null) {
        fun coreParams(): JSONObject {
            return JSONObject().apply {
                putIfAbsent("page_type", getPageType())
                putIfAbsent("page", getPageName())
            }
        }
        
        when (event) {
            ContentTabFragmentClickEvent.SEARCH_BAR -> mViewTrack.doTrackEvent(
                "click_theater_content",
                coreParams().apply {
                    putIfAbsent("position", "搜索框")
                    // With no extras the content is null; with extras that lack the key, optString
                    // gives an empty string.
                    putIfAbsent("content", extraParams?.optString(TRACK_PARAMS_KEY_SEARCH_BAR))
                },
            )

            ContentTabFragmentClickEvent.THEATER_ACTIVITY_BUTTON -> mViewTrack.doTrackEvent(
                "click_theater_content",
                coreParams().apply {
                    putIfAbsent("position", "右上角活动入口")
                    putIfAbsent("bar_tab", "剧场")
                    putIfAbsent("content", "运营位")
                    curResourceConfig?.let { config ->
                        putIfAbsent("resource_id", config.strategy_id)
                        putIfAbsent("material_id", config.id)
                    }
                },
            )

            ContentTabFragmentClickEvent.THEATER_ACTIVITY_OVERLAY -> mViewTrack.doTrackEvent(
                "click_theater_content",
                coreParams().apply {
                    putIfAbsent("position", "右上角活动入口")
                    putIfAbsent("bar_tab", "剧场")
                    // Null extras, or extras without the key, count as a manual close.
                    val isAutoDismiss = extraParams?.optBoolean(TRACK_PARAMS_KEY_THEATER_ACTIVITY_OVERLAY_IS_AUTO_DISMISS) ?: false
                    putIfAbsent("content", if (isAutoDismiss) "蒙层自动关闭" else "蒙层主动关闭")
                    curResourceConfig?.let { config ->
                        putIfAbsent("resource_id", config.strategy_id)
                        putIfAbsent("material_id", config.id)
                    }
                },
            )
        }
    }

    /**
     * Left empty; this screen reacts to per-slot updates in onOperationInfoUpdated instead.
     */
    override fun onConfigRequestSuccess() {
    }

    /** Shows hot word [hotWordItem] in the search bar, as its text and its hint. */
    internal fun applyHostWord(hotWordItem: HostWordItem) {
        searchBarView?.apply {
            setSearchText(hotWordItem.keyword)
            setHint(hotWordItem.keyword)
        }
    }

    /**
     * Visibility also gates exposure in onResume and onOperationInfoUpdated, so showing the button
     * again lets those exposures fire.
     */
    internal fun showTheaterActivityButton() {
        theaterActivityButton?.visibility = View.VISIBLE
    }

    /**
     * GONE frees the button's space, and the VISIBLE checks then skip exposure and the overlay.
     */
    internal fun hideTheaterActivityButton() {
        theaterActivityButton?.visibility = View.GONE
    }

    /**
     * Swaps the large reminder for the compact one and reports the compact bar's exposure, using
     * the play data still held by showFloatView. When the large bar is already hidden, nothing
     * happens, so the swap happens at most once for each time the bar is shown.
     */
    internal fun handleFloatViewTransition() {
        // 当floatView可见时，隐藏floatView，展示smallFloatView
        if (floatView?.isVisible == true) {
            floatView?.isVisible = false
            smallFloatView?.isVisible = true
            // 上报埋点
            this@ContentTabFragment.mViewTrack.doTrackEvent("get_mod_guidebar", JSONObject().apply {
                putIfAbsent("duanju_id", viewModel.showFloatView.value?.collectionInfo?.playId)
                putIfAbsent("duanju_name", viewModel.showFloatView.value?.collectionInfo?.playName)
                putIfAbsent("bar_tab", "剧场")
            })
        }
    }

    /**
     * Fades the left mask over duration ms, 500 by default. A fade-in starts from alpha 0 with the
     * view VISIBLE; a fade-out ends with the view GONE. A call in the same direction as a running
     * fade returns at once, while the opposite direction cancels the running fade and animates
     * from the current alpha.
     */
    private fun fadeLeftTabMaskView(view: View, fadeIn: Boolean, duration: Long = 500L) {
        if (fadeIn && isLeftTabMaskViewFadingIn || !fadeIn && isLeftTabMaskViewFadingOut) return
        
        view.animate().cancel()
        if (fadeIn) {
            isLeftTabMaskViewFadingOut = false
            isLeftTabMaskViewFadingIn = true
            view.alpha = 0f
            view.visibility = View.VISIBLE
        } else {
            isLeftTabMaskViewFadingIn = false
            isLeftTabMaskViewFadingOut = true
        }
        
        view.animate()
            .alpha(if (fadeIn) 1f else 0f)
            .setDuration(duration)
            .withEndAction {
                if (!fadeIn) {
                    view.visibility = View.GONE
                    isLeftTabMaskViewFadingOut = false
                } else {
                    isLeftTabMaskViewFadingIn = false
                }
            }
            .start()
    }
    
    /**
     * Right-side twin of fadeLeftTabMaskView, with its own pair of flags so that the two sides
     * animate independently.
     */
    private fun fadeRightTabMaskView(view: View, fadeIn: Boolean, duration: Long = 500L) {
        if (fadeIn && isRightTabMaskViewFadingIn || !fadeIn && isRightTabMaskViewFadingOut) return
        
        view.animate().cancel()
        if (fadeIn) {
            isRightTabMaskViewFadingOut = false
            isRightTabMaskViewFadingIn = true
            view.alpha = 0f
            view.visibility = View.VISIBLE
        } else {
            isRightTabMaskViewFadingIn = false
            isRightTabMaskViewFadingOut = true
        }
        
        view.animate()
            .alpha(if (fadeIn) 1f else 0f)
            .setDuration(duration)
            .withEndAction {
                if (!fadeIn) {
                    view.visibility = View.GONE
                    isRightTabMaskViewFadingOut = false
                } else {
                    isRightTabMaskViewFadingIn = false
                }
            }
            .start()
    }
    
    // 通过反射获取CommonNavigator内部的ScrollView
    private fun getScrollViewFromCommonNavigator(commonNavigator: CommonNavigator?): HorizontalScrollView? {
        // Reads the private mScrollView field by reflection. A null navigator, a missing field, an
        // access failure or a value that is not a HorizontalScrollView gives null; exceptions are
        // printed first.
        if (commonNavigator == null) return null
        
        try {
            val field = commonNavigator.javaClass.getDeclaredField("mScrollView")
            field.isAccessible = true
            val scrollView = field.get(commonNavigator)
            return if (scrollView is HorizontalScrollView) scrollView else null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
    
    // 隐藏浮层的通用方法
    private fun hideFloatView() {
        // Checks again after 100 ms and force-hides the float views only if one with either tag is
        // showing. A null activity, as when the fragment is detached, skips the check.
        HandlerUtil.postDelay(100L) {
            activity?.let { activity ->
                if (FloatManagerProxy.isShowing(activity, "coin_float_view") ||
                    FloatManagerProxy.isShowing(activity, "gold_float_view")) {
                    FloatManagerProxy.forceHide(activity)
                }
            }
        }
    }

    /**
     * A tap on the cancel button or the container closes the overlay at once. A touch on the
     * capture mask closes it with animation while it shows. The mask listener returns false, so it
     * does not claim the touch.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupTheaterActivityOverlay() {
        // 取消按钮点击事件
        theaterActivityOverlayCancel?.setOnClickListener {
            hideTheaterActivityOverlay(withAnimation = false)
        }

        // 容器点击事件（点击蒙层区域）
        theaterActivityOverlayContainer?.setOnClickListener {
            hideTheaterActivityOverlay(withAnimation = false)
        }

        // 外部区域触摸事件
        maskViewForCaptureTouchEvent?.setOnTouchListener { _, _ ->
            if (isOverlayShowing) {
                hideTheaterActivityOverlay(withAnimation = true)
            }
            false
        }
    }

    /**
     * Records the shown key, fills the texts, shows the container and mask, and schedules the
     * auto-dismiss. The dwell time is in seconds: a layer_time of 0 gives 3000 ms and 5 gives 5000
     * ms.
     */
    private fun showTheaterActivityOverlay(config: Material) {
        // 前置检查
        if (!config.show_layer) return

        // 持久化记录（使用账号名和运营位 id 作为资源标识）
        TheaterActivityOverlayKVStorage.lastShownResourceId = "${account().name}_${curResourceConfig?.id}"

        // 设置文案（主标题为空时不展示）
        theaterActivityOverlayTitle?.let {
            // A null main title returns from the whole method here, so the overlay is not shown
            // and no dismiss is scheduled.
            config.layer_main_title?.let { mainTitle ->
                it.text = mainTitle
            } ?: return
        }
        // A null subtitle is shown as empty text.
        theaterActivityOverlaySubtitle?.text = config.layer_sub_title ?: ""

        // 停留时长，单位秒，为0时默认3s
        val duration = if (config.layer_time == 0) 3000 else config.layer_time * 1000

        // 显示蒙层与容器
        theaterActivityOverlayContainer?.visibility = View.VISIBLE
        maskViewForCaptureTouchEvent?.visibility = View.VISIBLE
        isOverlayShowing = true

        // 自动关闭
        overlayDismissRunnable = Runnable {
            if (isOverlayShowing) {
                hideTheaterActivityOverlay(withAnimation = true, isAutoDismiss = true)
            }
        }
        overlayDismissRunnable?.let {
            HandlerUtil.getCurrHandler().removeCallbacks(it)
            HandlerUtil.postDelay(duration.toLong(), it)
        }
    }

    /**
     * Cancels the auto-dismiss, hides the views with animation or at once, tracks the close and
     * clears isOverlayShowing. The flag is cleared before any animation ends, so a second call
     * during the 583 ms fade returns immediately.
     */
    private fun hideTheaterActivityOverlay(withAnimation: Boolean, isAutoDismiss: Boolean = false) {
        if (!isOverlayShowing) return
        // 取消待执行的自动关闭任务
        overlayDismissRunnable?.let {
            HandlerUtil.getCurrHandler().removeCallbacks(it)
        }
        if (withAnimation) {
            fun createHideAnimator(): AnimatorSet {
                val container: View = theaterActivityOverlayContainer ?: return AnimatorSet()

                // Moves the container up by 10 dp while fading it from 1 to 0; both run together
                // with an accelerating curve.
                val translateUp = ObjectAnimator.ofFloat(
                    container, "translationY",
                    0f, (-10f).getDp()
                )

                val fadeOut = ObjectAnimator.ofFloat(container, "alpha", 1f, 0f)

                return AnimatorSet().apply {
                    playTogether(translateUp, fadeOut)
                    duration = 583L
                    interpolator = AccelerateInterpolator()
                    addListener(object : AnimatorListenerAdapter() {
                        // When the animation ends the views go GONE, and alpha and offset are
                        // reset so the next show starts from the resting state.
                        override fun onAnimationEnd(animation: Animator) {
                            setViewsVisibilityGone()
                            // 重置动画效果为下次显示做准备
                            container.alpha = 1f
                            container.translationY = 0f
                        }
                    })
                }
            }

            val hideAnimator = createHideAnimator()
            hideAnimator.start()
        } else {
            setViewsVisibilityGone()
        }
        // 统一点击埋点（通过扩展参数区分是否为自动关闭）
        trackClick(
            ContentTabFragmentClickEvent.THEATER_ACTIVITY_OVERLAY,
            JSONObject().apply {
                // True only on the runnable path; closes from cancel, container, mask and onPause
                // pass false.
                putIfAbsent(TRACK_PARAMS_KEY_THEATER_ACTIVITY_OVERLAY_IS_AUTO_DISMISS, isAutoDismiss)
            }
        )
        isOverlayShowing = false
    }

    /**
     * Hides both the overlay container and the touch-capturing mask, so touches reach the page
     * again.
     */
    private fun setViewsVisibilityGone() {
        theaterActivityOverlayContainer?.visibility = View.GONE
        maskViewForCaptureTouchEvent?.visibility = View.GONE
    }
}
