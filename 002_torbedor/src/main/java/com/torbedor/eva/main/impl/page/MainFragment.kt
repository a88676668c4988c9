/*
 * Hosts the app's main screen: a ViewPager2 holding four routed child pages under a bottom tab
 * bar, plus push-jump handling, red dots and tracking. Tab changes always go through
 * viewModel.currentTab: clicks and push jumps set it, and its observer highlights the tab,
 * restyles the system bars and moves the pager. Account changes and network reconnects refresh
 * operation info, ad tasks and unread counts. initObservers assigns viewModel, so anything reading
 * viewModel depends on onViewCreated having run with an attached activity.
 */
package com.torbedor.eva.main.impl.page

import android.Manifest
import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.gyf.immersionbar.ImmersionBar
import com.qihoo360.replugin.RePlugin
import com.torbedor.app.account.api.IAccountStatusListener
import com.torbedor.app.account.api.account
import com.torbedor.app.apm.api.IMonitorCrash
import com.torbedor.app.base.net.NetworkChangeReceiver
import com.torbedor.app.host.api.host
import com.torbedor.app.net.api.IHttp
import com.torbedor.app.net.api.http
import com.torbedor.app.permission.EasyPermissions
import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.base.AppStartTracker
import com.torbedor.base.BlankFragment
import com.torbedor.base.EventName
import com.torbedor.base.FragmentBase
import com.torbedor.base.components.IDialog
import com.torbedor.eva.hoist.api.IHoistProvider
import com.torbedor.eva.main.api.provider.IMainProvider
import com.torbedor.eva.main.api.provider.IMainTabProvider
import com.torbedor.eva.main.api.provider.IPrivacyProvider
import com.torbedor.eva.main.impl.R
import com.torbedor.eva.main.impl.adapter.MainPagerAdapter
import com.torbedor.eva.main.impl.privacy.isPrivacyDialogShowing
import com.torbedor.eva.main.impl.provider.MainProviderObj
import com.torbedor.eva.main.impl.util.PermissonUtils
import com.torbedor.eva.main.impl.view.ThemeableBottomTabView
import com.torbedor.eva.web.api.webProvider
import com.torbedor.incentive.redpackage.floatView.FloatManagerProxy
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.router.api.Router
import com.torbedor.shortplay.collect.api.provider.ICollectProvider
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider
import com.torbedor.shortplay.feed.api.provider.playerProvider
import com.torbedor.shortplay.incentive.api.provider.IPayProvider
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.shortplay.operation.api.IOperationProvider
import com.torbedor.shortplay.push.api.PushJump
import com.torbedor.shortplay.push.api.PushJump.KEY_IS_FROM_PUSH
import com.torbedor.shortplay.push.api.PushJump.KEY_NAV_NAME
import com.torbedor.shortplay.push.api.PushJump.KEY_NAV_PAGE
import com.torbedor.shortplay.push.api.PushJump.KEY_NAV_PAGE_URL
import com.torbedor.shortplay.push.api.PushJump.KEY_NAV_TO_EPISODES_PLAY_ID
import com.torbedor.shortplay.push.api.PushJump.KEY_PUSH_COPY_WRITING_ID
import com.torbedor.shortplay.push.api.PushJump.KEY_PUSH_ID
import com.torbedor.shortplay.push.api.PushJump.KEY_PUSH_TYPE
import com.torbedor.shortplay.push.api.PushJump.TargetPage
import com.torbedor.shortplay.push.api.provider.IPushCfgProvider
import com.torbedor.shortplay.push.api.reportTechTracePushError
import com.torbedor.shortplay.push.api.reportTechTraceReceiveInnerIntent
import com.torbedor.update.PluginCheckUpdate
import com.torbedor.utils.ActivityStack
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG
import com.torbedor.utils.db.SPHelperTemp
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import org.json.JSONObject

/**
 * Main tab container reachable through the router path; it listens for network changes and
 * bottom-tab clicks itself.
 */
@Route(path = "/plugin/MAIN/main/MainFragment")
@Module("main")
public class MainFragment : FragmentBase(), NetworkChangeReceiver.NetworkChangeListener,
    ThemeableBottomTabView.OnBottomTabClickListener {

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it tracks the
     * fragment's lifetime rather than its view's.
     */
    private lateinit var networkChangeReceiver: NetworkChangeReceiver

    /**
     * User swiping is disabled, so this pager only moves from the currentTab observer in
     * initObservers.
     */
    internal lateinit var mViewPager: ViewPager2

    private lateinit var mViewPagerAdapter: MainPagerAdapter

    internal lateinit var mBottomTabView: ThemeableBottomTabView

    private lateinit var mBottomDivider: View

    /**
     * Shown or hidden from uiState.showMineRedDot, collected in initObservers.
     */
    internal lateinit var mBottomMineTabRedDot: View

    /**
     * Obtained from the host activity's ViewModelProvider, so it survives this fragment's view
     * being recreated.
     */
    internal lateinit var viewModel: MainViewModel

    /**
     * TAB_INDEX_n is both the adapter position and the index into fragmentPaths.
     */
    public companion object {
        public const val TAB_INDEX_0: Int = 0
        public const val TAB_INDEX_1: Int = 1
        public const val TAB_INDEX_2: Int = 2
        public const val TAB_INDEX_3: Int = 3
        /**
         * Request code handed to EasyPermissions when asking for READ_PHONE_STATE.
         */
        private const val RC_PONE_STATE: Int = 101
        /**
         * Preference flag set once the phone-state prompt has been offered, so it is never offered
         * again.
         */
        private const val HAS_REQUEST_PHONE_STATE: String = "main_has_request_phone_state"
        private val THEATER_BUBBLE_CLICKED_KEY: String = "theater_bubble_clicked_date"
        /**
         * Ordered by tab index, so getPath(1) returns the feed content tab path. An index outside
         * 0..3 throws ArrayIndexOutOfBoundsException.
         */
        private val fragmentPaths: Array<String> =
            arrayOf(
                "/plugin/MAIN/collect/RecommendMainTabFragment",
                "/plugin/MAIN/feed/ContentTabFragment",
                "/plugin/MAIN/mine/CollectionTabFragment",
                "/plugin/MAIN/mine/MineFragment"
            )
    }

    public override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Held weakly so MainProviderObj can reach the activity without keeping it alive after it
        // is destroyed.
        MainProviderObj.mainActivity = WeakReference(activity)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Reported before super.onCreate so the launch mark is taken at the very start of
        // creation.
        AppStartTracker.reportLaunchTime(EventName.MainFragment_ONCREATE)
        super.onCreate(savedInstanceState)
        networkChangeReceiver = NetworkChangeReceiver(this, context)
        networkChangeReceiver.registerNetworkChangeBroadcast()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates through RePlugin.getPluginContext() rather than the supplied inflater, so
        // R.layout.fragment_main is resolved against that context's resources.
        return LayoutInflater.from(RePlugin.getPluginContext()).inflate(R.layout.fragment_main, container, false)
    }

    public override fun onDestroy() {
        super.onDestroy()
        networkChangeReceiver.unRegisterNetworkChangeBroadcast()
        // Removes the listener added by initAccountStatusListener in onViewCreated.
        account().removeAccountStatusListener(accountListener)
    }

    override fun onIndex0Click() {
        onIndexClick(TAB_INDEX_0)
    }

    override fun onIndex1Click() {
        onIndexClick(TAB_INDEX_1)
        // After switching to the theater tab, reports and hides the theater bubble.
        handleTheaterBubbleClick()
    }

    override fun onIndex2Click() {
        onIndexClick(TAB_INDEX_2)
    }

    override fun onIndex3Click() {
        onIndexClick(TAB_INDEX_3)
    }

    /**
     * Only Wi-Fi and 4G statuses act; any other status, including null, does nothing.
     */
    public override fun onNetworkChange(networkStatus: NetworkChangeReceiver.NetworkStatus?) {
        if (networkStatus == NetworkChangeReceiver.NetworkStatus.CONNECTED_WIFI || networkStatus ==
            NetworkChangeReceiver.NetworkStatus.CONNECTED_4G
        ) {
            val privacyProvider = IPrivacyProvider.insOrNull()
            // An account refresh runs only when the privacy provider allows network use and no
            // account name is set yet. GlobalScope means the refresh is not cancelled with this
            // fragment.
            if (privacyProvider?.isNetworkAllowed == true && TextUtils.isEmpty(account().name)) {
                GlobalScope.launch(Dispatchers.IO) { refreshNetworkAccount() }
            }
            requestOperationInfo()
            requestAdTaskList()
        }
    }

    public override fun onResume() {
        AppStartTracker.reportLaunchTime(EventName.MainFragment_ONRESUME)
        super.onResume()
        exposureTrackEvent()
        // Relies on viewModel having been assigned in initObservers during onViewCreated.
        viewModel.checkMainUiStatus()
        IOperationProvider.insOrNull()?.getGlobalOperationInfo()
        // 恢复当前tab的高亮
        val currentTab = viewModel.currentTab.value ?: TAB_INDEX_0
        mBottomTabView.highlightTab(currentTab, currentTab == TAB_INDEX_0, viewModel.tabTheme)
    }

    public override fun onStart() {
        super.onStart()
    }

    private fun exposureTrackEvent() {
        // Posted so the event is built later on the handler; appendJson then reads the current tab
        // at that moment.
        HandlerUtil.getCurrHandler().post {
            val jsonObject = JSONObject()
            appendJson(jsonObject)
            (mViewTrack as ITrackable).doTrackEvent("get_mod_tabbar", jsonObject)
        }
    }

    /**
     * The pager is not moved here; setting currentTab triggers the observer in initObservers,
     * which calls select and setCurrentItem.
     */
    private fun onIndexClick(index: Int) {
        viewModel.refreshTabTheme()
        viewModel.setCurrentTab(index)
        viewModel.checkMainUiStatus()
        onClickTrackEvent(index)
    }

    private fun getPath(position: Int): String {
        return fragmentPaths[position]
    }


    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs the plugin update check the first time the main thread's queue goes idle.
        Looper.myQueue().addIdleHandler(mIdleHandler)
        initAccountStatusListener()
        requestAdTaskList()
        mViewPager = view.findViewById<ViewPager2>(R.id.main_view_pager)
        mViewPager.isUserInputEnabled = false
        // With four pages and a limit of 3, every page is within range of any position (from 0 the
        // range is 0..3), so all tabs stay alive once created.
        mViewPager.offscreenPageLimit = 3
        mBottomTabView = view.findViewById(R.id.tab_bottom_container)!!
        mBottomMineTabRedDot = mBottomTabView.findViewById(R.id.tab_mine_red_dot)
        mBottomDivider = view.findViewById<View>(R.id.divider)!!

        val activity = requireActivity()
        mViewPagerAdapter = MainPagerAdapter(activity)

        // Each page comes from the router, or from a BlankFragment when the router returns null.
        mViewPagerAdapter.addFragment(TAB_INDEX_0, makeChildFragment(TAB_INDEX_0))
        mViewPagerAdapter.addFragment(TAB_INDEX_1, makeChildFragment(TAB_INDEX_1))
        mViewPagerAdapter.addFragment(TAB_INDEX_2, makeChildFragment(TAB_INDEX_2))
        mViewPagerAdapter.addFragment(TAB_INDEX_3, makeChildFragment(TAB_INDEX_3))
        mViewPager.setAdapter(mViewPagerAdapter)
    mBottomTabView.setOnBottomTabClickListener(this)

    IHoistProvider.insOrNull()?.registerCallback { clearAllBadges() }

        // Observers and the first selection run only when attached to an activity. initObservers
        // must come first because select reads viewModel.tabTheme.
        getActivity()?.run {
            initObservers(this)
            select(TAB_INDEX_0)
        }
    }

    private fun makeChildFragment(position: Int): Fragment {
        val path = getPath(position)
        val fragment = Router.getInstance().getFragment(path)
        // The placeholder shows the tab position and the missing route, so an unresolved page is
        // still visible.
        return fragment ?: BlankFragment.newInstance("主tab ${position}\n\n${path}")
    }

    // 账号状态变化时刷新运营信息、广告任务和消息未读数
    private val accountListener =
        object : IAccountStatusListener {
            // Any status change refreshes all three. requestOperationInfo and
            // refreshMessageUnReadNum do nothing unless an account name is set.
            override fun onStatusChange(event: IAccountStatusListener.StatusChangeEvent) {
                requestOperationInfo()
                requestAdTaskList()
                refreshMessageUnReadNum()
            }
        }

    private val mIdleHandler =
        MessageQueue.IdleHandler {
            // Returning false removes this idle handler after one run, so the check happens once
            // per onViewCreated.
            PluginCheckUpdate.checkUpdate(host().dg != 3)
            false
        }

    /**
     * True only if the prompt flag is unset and the device is below API 29; from API 29 on this
     * never prompts.
     */
    private fun needRequestPhonePermission(): Boolean {
        val spHelper = SPHelperTemp.getInstance()
        return (
            !spHelper.getBoolean(HAS_REQUEST_PHONE_STATE, false) &&
                Build.VERSION.SDK_INT < 29
            )
    }

    private fun showTipsDialog() {
        val topActivity = ActivityStack.getInstance().topActivity
        val inflate =
            LayoutInflater.from(RePlugin.getPluginContext()).inflate(R.layout.dialog_phone_status_permission, null, false)!!

        // Non-cancelable by back press or outside touch, so the user must pick one of the two
        // buttons.
        val mDialogInstance =
            IDialog.newDialog(topActivity).apply {
                setCanceledOnTouchOutside(false)
                setCancelable(false)
                setDimAmount(0.5f)
                setWindowWidth(WindowManager.LayoutParams.MATCH_PARENT)
                setWindowHeight(WindowManager.LayoutParams.MATCH_PARENT)
                setContentView(inflate)
                setWindowGravity(Gravity.CENTER)
                setContentParams(
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.CENTER
                    }
                )
            }.build()

        // Confirming dismisses the dialog and then asks for the permission. Cancel only dismisses,
        // and the preference flag already prevents a second prompt.
        inflate.findViewById<View>(R.id.tv_sure)!!.setOnClickListener {
            mDialogInstance.dismiss()
            requestPhoneState()
        }
        inflate.findViewById<View>(R.id.tv_cancel)!!.setOnClickListener {
            mDialogInstance.dismiss()
        }
        mDialogInstance.show()
    }

    private fun requestPhoneState() {
        // The permission request is posted to the view and is skipped if there is no view. The
        // privacy popup below is shown immediately, without waiting for it.
        view?.post {
            EasyPermissions.requestPermissions(
                this,
                RePlugin.getPluginContext().getString(R.string.rationale_location_contacts),
                RC_PONE_STATE,
                Manifest.permission.READ_PHONE_STATE
            )
        }
        PermissonUtils.showPrivacyPopupWindow(activity)
    }

    private fun hasPhonePermission(): Boolean {
        // Reports no permission when the fragment has no context.
        return EasyPermissions.hasPermissions(context ?: return false, Manifest.permission.READ_PHONE_STATE)
    }

    private fun initAccountStatusListener() {
        account().addAccountStatusListener(accountListener)
    }

    private fun initObservers(activity: FragmentActivity) {
        val pluginContext = RePlugin.getPluginContext()
        val viewModelFactory = MainViewModelFactory(pluginContext)
        // The factory receives the plugin context; the instance is keyed to the activity, not this
        // fragment.
        viewModel = ViewModelProvider(activity, viewModelFactory)[MainViewModel::class.java]
        // Registers only when both the mine provider and its red-point flow, and the main
        // provider, are present.
        IMine.insOrNull()?.redPointVisibleStatus?.let {
            IMainProvider.insOrNull()?.registerRedDotMineTabFlowSource(it)
        }
        // Collection pauses while the view is below RESUMED. collectLatest drops an unfinished
        // update when new info arrives.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            MainProviderObj.theaterExternalInfo.collectLatest { theaterInfo ->
                theaterInfo?.display?.also { text ->
                    val isTextNotBlank = text.isNotBlank()
                    if (isTextNotBlank && shouldShowTheaterBubble()) {
                        mBottomTabView.setTheaterRedDotText(text)
                        mBottomTabView.setTheaterRedDotVisibility(View.VISIBLE)
                    } else {
                        mBottomTabView.setTheaterRedDotVisibility(View.GONE)
                    }
                }
            }
        }
        requestOperationInfo()
        refreshMessageUnReadNum()
        // Bound to the view lifecycle, but each update is launched in the fragment's
        // lifecycleScope on Main. select restyles, then the pager jumps without smooth scrolling.
        viewModel.currentTab.observe(viewLifecycleOwner) { tabIndex ->
            lifecycleScope.launch(Dispatchers.Main) {
                select(tabIndex)
                // 切换tab,主动滑动ViewPAger
                mViewPager.setCurrentItem(tabIndex, false)
            }
        }
        // Collected on IO, with visibility changes posted to Main. A newer value cancels an update
        // that has not run yet.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            viewModel.uiState.map { it.showMineRedDot }.collectLatest { show ->
                launch(Dispatchers.Main) {
                    if (show) {
                        mBottomMineTabRedDot.visibility = View.VISIBLE
                    } else {
                        mBottomMineTabRedDot.visibility = View.GONE
                    }
                }
            }
        }
        initPushJumpObservers()
    }

    /**
     * initObservers runs on every view creation, while the push observer is tied to the fragment
     * itself. Without this guard, duplicate observers would pile up.
     */
    private var pushJumpObserverAdded: Boolean = false

    private fun initPushJumpObservers() {
        if (pushJumpObserverAdded) return
        pushJumpObserverAdded = true
        // LiveData replays its latest intent to a new observer, so jumpCompleted is what stops the
        // same push from being handled twice.
        IPushCfgProvider.getJumpIntent().observe(this@MainFragment) { intent ->
            lifecycleScope.launch(Dispatchers.Main) {

                val iPushCfgProvider = IPushCfgProvider.insOrNull()
                val pushData = iPushCfgProvider?.pushData

                val isFromPush = intent.getBooleanExtra(KEY_IS_FROM_PUSH, false)
                // Handled only for an intent marked as from push and not yet completed; anything
                // else is just reported.
                if (isFromPush && !IPushCfgProvider.jumpCompleted) {
                    pushData?.also { reportTechTraceReceiveInnerIntent(it, intent) }
                    val targetPage = intent.getStringExtra(KEY_NAV_PAGE)
                    val playId = intent.getStringExtra(KEY_NAV_TO_EPISODES_PLAY_ID)
                    val pageUrl = intent.getStringExtra(KEY_NAV_PAGE_URL)
                    val sourceName = intent.getStringExtra(KEY_NAV_NAME)
                    val pushID = iPushCfgProvider?.pushID
                    val pushType = iPushCfgProvider?.pushType
                    val copyWritingId = iPushCfgProvider?.copyWritingId

                    LOG.D(
                        "Push_pushJump",
                        "[push][receive]page:$targetPage playId:$playId pageUrl:$pageUrl pushID:$pushID pushType:$pushType"
                    )
                    // Dispatch is on the target-page string. Unknown or null targets fall through
                    // to the store tab.
                    if (targetPage == TargetPage.player.value) {
                        // 跳转到短剧
                        if (playId == null) {
                            pushData?.also { reportTechTracePushError(it, "跳转失败，剧的id错误") }
                            LOG.E("Push_pushJump", "[push][receive]跳转时没有给剧id")
                        } else {
                            val iPlayerProvider = IPlayerProvider.insOrNull()
                            if (iPlayerProvider != null) {
                                val bundle = bundleOf("key_bundle_data_form" to "push-$pushID")
                                iPlayerProvider.goEpisodesPlay(
                                    0,
                                    playId,
                                    bundle,
                                    from = IPlayerProvider.EpisodesFrom.Push
                                )
                            } else {
                                pushData?.also {
                                    reportTechTracePushError(
                                        it,
                                        "跳转失败，获取IPlayerProvider==null"
                                    )
                                }
                            }
                        }
                    } else if (targetPage == TargetPage.welfare.value) {
                        // Opens the welfare route with push id, type and copy-writing id in the
                        // bundle; nothing happens without an activity.
                        activity?.apply {
                            // 跳转到福利页面
                            val bundle = Bundle()
                            bundle.putString(PushJump.KEY_PUSH_ID, pushID)
                            bundle.putString(KEY_PUSH_TYPE, pushType)
                            bundle.putString(KEY_PUSH_COPY_WRITING_ID, copyWritingId)
                            Router.getInstance().startFragment(
                                RePlugin.getPluginContext(), "/main/web/welfare/", bundle
                            )
                        }
                    } else if (targetPage == TargetPage.web.value) {
                        activity?.apply {
                            // A web target with no URL does nothing. A hideNav query of true hides
                            // the H5 navigation bar; a missing hideNav keeps it shown.
                            if (pageUrl != null) {
                                val engineUrl = assembleUrlWithPushInfo(
                                    pageUrl, pushID, pushType, copyWritingId
                                )
                                val hideNav =
                                    Uri.parse(engineUrl).getBooleanQueryParameter("hideNav", false)
                                webProvider().startToH5(engineUrl, null, !hideNav)
                            }
                        }
                    } else if (targetPage == TargetPage.vip.value) {
                        val curActivity = activity
                        if (curActivity != null) {
                            // The VIP URL is the H5 host followed by the provider's vipUrl, with
                            // push info appended, then opened through the pay provider.
                            val host = http().getHostPath(IHttp.Host.H5)
                            var engineUrl = "$host${iPushCfgProvider?.vipUrl}"
                            engineUrl = assembleUrlWithPushInfo(
                                engineUrl,
                                pushID,
                                pushType,
                                copyWritingId
                            )
                            IPayProvider.insOrNull()
                                ?.startToPayH5(curActivity, "", engineUrl, null)
                        }
                    } else if (targetPage == TargetPage.recommend.value) {
                        // Selects the recommend main tab, then its inner feed sub-tab through the
                        // tab provider.
                        viewModel.setCurrentTab(IMainTabProvider.Tab.MainRecommend.index)
                        IMainTabProvider.insOrNull()?.setCurTabIndex(IMainTabProvider.Tab.MainRecommendFeed.index, IMainTabProvider.Tab.MainRecommend)
                    } else if (targetPage == TargetPage.theater.value) {
                        viewModel.setCurrentTab(IMainTabProvider.Tab.MainStore.index)
                        // sourceName serves as the channel id. When it is absent or empty, only
                        // the tab switches.
                        val channelId = sourceName ?: ""
                        if (channelId != "") {
                            playerProvider().gotoContentStoreChannel(channelId)
                        }
                    } else if (targetPage == TargetPage.mine.value) {
                        viewModel.setCurrentTab(IMainTabProvider.Tab.MainMine.index)
                    } else {
                        viewModel.setCurrentTab(IMainTabProvider.Tab.MainStore.index)
                    }

                    // Set whichever branch ran, including failed player jumps, so the same push is
                    // not retried.
                    IPushCfgProvider.jumpCompleted = true
                    resetPushJumpTarget()
                } else {
                    pushData?.also {
                        reportTechTracePushError(
                            it,
                            "push intent 异常或者已经处理过push跳转，isFromPush:$isFromPush，jumpCompleted:${IPushCfgProvider.jumpCompleted}"
                        )
                    }
                }
            }
        }
    }

    internal fun resetPushJumpTarget() {
        // 跳转目标为会员、福利或网页时，延时1s清除
        val iPushCfgProvider = IPushCfgProvider.insOrNull()
        // Only vip, welfare and web targets are cleared, after a one-second delay. Other targets
        // are left set.
        if (iPushCfgProvider?.getPushJumpTarget() == TargetPage.vip ||
            iPushCfgProvider?.getPushJumpTarget() == TargetPage.welfare ||
            iPushCfgProvider?.getPushJumpTarget() == TargetPage.web
        ) {
            HandlerUtil.postDelay(1000) {
                // The provider is looked up again when the delayed block runs, not captured from
                // before.
                IPushCfgProvider.insOrNull()?.clearJumpTarget()
            }
        }
    }


    // 拉取消息未读数并更新红点
    private fun refreshMessageUnReadNum() {
        // Skipped when no account name is set. A missing provider or null count ends the coroutine
        // before anything is applied.
        if (!TextUtils.isEmpty(account().name)) {
            lifecycleScope.launch(Dispatchers.IO) {
                val unReadNum = IMine.insOrNull()?.getMessageUnReadNum() ?: return@launch
                // The visibility flag is set from the IO coroutine; only applyMessageUnReadNum is
                // switched to Main.
                IMine.insOrNull()?.setReadPointVisible(unReadNum > 0)
                // 刷新有未读消息
                withContext(Dispatchers.Main) {
                    applyMessageUnReadNum(unReadNum)
                }
            }
        }
    }

    // 请求运营数据接口
    private fun requestOperationInfo() {
        if (!TextUtils.isEmpty(account().name)) {
            IOperationProvider.insOrNull()?.getAllOperationInfo()
        }
    }

    // 请求广告
    private fun requestAdTaskList() {
        // Launched in the fragment's lifecycleScope, so it is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch(Dispatchers.IO) { loadAdTaskList() }
    }

    private fun tryToRequestPhone() {
        // 未请求过且未授权时，尝试获取手机状态权限
        if (needRequestPhonePermission() && !hasPhonePermission() && !isPrivacyDialogShowing()) {
            // The flag is written before the dialog shows, so the prompt appears at most once even
            // if the user cancels.
            SPHelperTemp.getInstance().setBoolean(HAS_REQUEST_PHONE_STATE, true)
            showTipsDialog()
        }
    }

    /**
     * The default reads the current tab at call time, falling back to 0. An index outside 0..3
     * adds no fields.
     */
    private fun appendJson(jsonObject: JSONObject, tabIndex: Int = viewModel.currentTab.value ?: TAB_INDEX_0) {
        when (tabIndex) {
            TAB_INDEX_0 -> {
                val tabName = ICollectProvider.insOrNull()?.getCurrentTabName()
                // Only the tab name RECOMMENDED maps to the feed; any other name, including null,
                // is tracked as the rank page.
                val pageName = if (tabName == "RECOMMENDED") "推荐feed页" else "排行榜页"
                val type = if (tabName == "RECOMMENDED") "recommendfeed" else "rank"
                // putIfAbsent keeps any value the caller already placed under these keys.
                putIfAbsent(jsonObject, "page", pageName)
                putIfAbsent(jsonObject, "page_type", type)
                putIfAbsent(jsonObject, "content", "推荐")
            }

            TAB_INDEX_1 -> {
                putIfAbsent(jsonObject, "page", "剧场")
                putIfAbsent(jsonObject, "page_type", "theater")
                putIfAbsent(jsonObject, "content", "剧场")
            }

            TAB_INDEX_2 -> {
                putIfAbsent(jsonObject, "page", "福利页")
                putIfAbsent(jsonObject, "page_type", "welfare")
                putIfAbsent(jsonObject, "content", "福利")
            }

            TAB_INDEX_3 -> {
                putIfAbsent(jsonObject, "page", "我的页")
                putIfAbsent(jsonObject, "page_type", "mine")
                putIfAbsent(jsonObject, "content", "我的")
            }
        }
    }

    private fun onClickTrackEvent(index: Int) {
        val jsonObject = JSONObject()
        // Uses the clicked index, not the current tab value.
        appendJson(jsonObject, index)
        (mViewTrack as ITrackable).doTrackEvent("click_mod_tabbar", jsonObject)
    }

    /**
     * Appends push id, type and copy-writing id as query parameters, using & when the URL already
     * has a ? and ? otherwise. For example, "a?x=1" becomes "a?x=1&" followed by the three pairs.
     * Values are inserted as given, and a null becomes the text "null".
     */
    internal fun assembleUrlWithPushInfo(
        engineUrl: String,
        pushID: String?,
        pushType: String?,
        copyWritingID: String?
    ): String {
        val pushIdParam = KEY_PUSH_ID + "=" + pushID
        val pushTypeParam = KEY_PUSH_TYPE + "=" + pushType
        val copyWritingIdParam = KEY_PUSH_COPY_WRITING_ID + "=" + copyWritingID
        val indexOf = engineUrl.indexOf('?')

        return if (indexOf >= 0) {
            "$engineUrl&$pushIdParam&$pushTypeParam&$copyWritingIdParam"
        } else {
            "$engineUrl?$pushIdParam&$pushTypeParam&$copyWritingIdParam"
        }
    }

    internal fun select(pos: Int) {
        // 底部tab尚未初始化时不处理
        if (::mBottomTabView.isInitialized) {
            if (!TextUtils.isEmpty(account().name)) {
                IOperationProvider.insOrNull()?.getGlobalOperationInfo()
            }
            // A highlight failure is reported to the crash monitor and swallowed, so the bar
            // styling below still applies.
            try {
                mBottomTabView.highlightTab(pos, pos == TAB_INDEX_0, viewModel.tabTheme)
            } catch (e: Throwable) {
                IMonitorCrash.insOrNull()?.reportCustomErr(
                    "主页高亮底部tab异常",
                    "crash",
                    e,
                    hashMapOf("ctxClass" to mBottomTabView.context.javaClass.name)
                )
            }

            // Tab 0 gets black bars and background with light icons. Other tabs get white with
            // dark icons and also hide the floating view.
            if (pos == 0) {
                ImmersionBar.with(this@MainFragment)
                    .fullScreen(false)
                    .transparentStatusBar()
                    .navigationBarColorInt(Color.BLACK)
                    .navigationBarDarkIcon(false)
                    .statusBarDarkFont(false)
                    .init()
                view?.setBackgroundColor(Color.BLACK)
            } else {
                ImmersionBar.with(this@MainFragment)
                    .fullScreen(false)
                    .transparentStatusBar()
                    .navigationBarColorInt(Color.WHITE)
                    .navigationBarDarkIcon(true)
                    .statusBarDarkFont(true)
                    .init()
                view?.setBackgroundColor(Color.WHITE)

                hideFloatView()
            }
        }
    }

    // 隐藏悬浮窗
    private fun hideFloatView() {
        activity?.let {
            // Forced hide on the host activity; nothing happens when detached.
            FloatManagerProxy.forceHide(it)
        }
    }

    internal fun shouldShowTheaterBubble(): Boolean {
        val theaterInfo = MainProviderObj.theaterExternalInfo.value
        // False only when the info says the bubble was already shown; missing info or a missing
        // flag counts as show.
        return theaterInfo?.isTheaterBubbleShowed?.not() ?: true
    }

    private fun handleTheaterBubbleClick() {
        // When the bubble should show but there is no info, this returns early and
        // hideTheaterBubble is not called. When it was already shown, the report is skipped and
        // the bubble is hidden.
        if (shouldShowTheaterBubble()) {
            MainProviderObj.theaterExternalInfo.value?.also { theaterBubbleInfo ->
                viewModel.reportTheaterBubbleTabClick(theaterBubbleInfo)
            } ?: return
        }
        IMainProvider.insOrNull()?.hideTheaterBubble()
    }
}
