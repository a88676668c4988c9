package com.torbedor.app.shortvideo.main

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.bytedance.ads.convert.BDConvert
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.app.account.api.IAccountStatusListener
import com.torbedor.app.account.api.account
import com.torbedor.app.host.api.host
import com.torbedor.app.net.api.IHttp
import com.torbedor.app.net.api.http
import com.torbedor.app.shortvideo.EvaApplication
import com.torbedor.app.shortvideo.event.DeepLinkData
import com.torbedor.app.shortvideo.event.DeepLinkErrorTechTrace
import com.torbedor.app.shortvideo.event.TFReporter
import com.torbedor.app.shortvideo.event.initAppData
import com.torbedor.app.shortvideo.event.sendLaunchEvent
import com.torbedor.app.shortvideo.event.updateInitAppData
import com.torbedor.app.shortvideo.init.privacy.NetworkAgreedInit
import com.torbedor.app.shortvideo.init.privacy.PrivacyAgreedInit
import com.torbedor.app.shortvideo.init.privacy.PrivacyDisAgreedInit
import com.torbedor.app.shortvideo.init.umeng.destroyUserTag
import com.torbedor.app.shortvideo.init.umeng.startLaunchUserTag
import com.torbedor.app.shortvideo.provider.ApplicationProviderObj
import com.torbedor.app.shortvideo.shortcut.ShortCutManager
import com.torbedor.base.ActivityBase
import com.torbedor.base.AppStartTracker
import com.torbedor.base.EventName
import com.torbedor.base.notify.NotifyPermission
import com.torbedor.base.web.PreloadWebview
import com.torbedor.eva.hoist.api.HoistBlockType
import com.torbedor.eva.hoist.api.IHoistProvider
import com.torbedor.eva.main.api.provider.IMainProvider
import com.torbedor.eva.main.api.provider.IPrivacyProvider
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.router.api.Router
import com.torbedor.shortplay.ad.api.IAdPosManager
import com.torbedor.shortplay.ad.api.IAdProvider
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.shortplay.operation.api.IOperationProvider
import com.torbedor.shortplay.push.api.provider.IPushCfgProvider
import com.torbedor.shortplay.push.impl.Push
import com.torbedor.shortplay.push.impl.PushCfgProvider
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG
import com.torbedor.utils.ToastUtil
import com.torbedor.utils.db.SPHelperTemp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Module("main")
@Route(path = "/main/main/MainActivity")
class MainActivity : ActivityBase() {

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * is always far outside the interval.
     */
    private var lastBackPressedTime: Long = 0
    /**
     * Assigned only inside liuLiangExplore's delayed task. It stays null before that, or when no
     * ad provider exists.
     */
    var idPosManager: IAdPosManager? = null

    /**
     * Handle to the polling coroutine from startPolling; onDestroy cancels it.
     */
    private var updateOperationJob: Job? = null

    /**
     * Evaluated once, on first access in showMain, so a mode change after that is not seen by this
     * instance.
     */
    private val isInTeenagerMode by lazy { EvaApplication.userProvider.isTeenagerMode() }

    companion object {
        const val TAG = "MainActivity"
        /**
         * These paths are also used as the fragment tags that showMain searches for and registers.
         */
        const val FRAGMENT_PATH_MAIN = "/plugin/MAIN/main/MainFragment"
        const val FRAGMENT_PATH_TEENAGER = "/plugin/MAIN/feed/TeenagerFeedFragment"
        /**
         * Milliseconds. onBackPressed uses a strict greater-than, so a second press exactly 3000
         * ms after the first still exits.
         */
        const val BACK_PRESSED_INTERVAL = 3000 // 3秒

        /**
         * Both this key and SP_KEY_SHOW_PRIVACY_YES are set to true in onCreate when consent is
         * forced after repeated refusals.
         */
        const val SP_KEY_SHOW_PRIVACY_DIALOG = "SP_KEY_SHOW_PRIVACY_DIALOG"

        const val SP_KEY_SHOW_PRIVACY_YES = "SP_KEY_SHOW_PRIVACY_YES"

        const val SP_KEY_SHOW_PRIVACY_CANCEL = "SP_KEY_SHOW_PRIVACY_CANCEL"

        /**
         * One-time flag: once set, liuLiangExplore never preloads the reward ad again for this
         * install.
         */
        const val SP_KEY_IS_LIULIANG_EXPLORE = "is_liuliang_explore"

        /**
         * Absent (read as -1) until setLocalData first runs, then 1.
         */
        const val SP_KEY_IS_FIRST_INSTALL = "is_first_install"

        const val FROM_PAGE = "from_page"

        const val FROM_SCENE = "from_scene"
    }

    /**
     * 功能：处理 DeepLink
     * 参数：uri - DeepLink 地址
     * 返回值：无
     * 抛出异常：无
     */
    private fun handleDeepLink(uri: Uri) {
        // Only target "web" with a non-empty url opens an H5 page; every other link is treated as
        // a short-play jump keyed by short_play_id.
        val target = uri.getQueryParameter("target")
        val url = uri.getQueryParameter("url")

        if (target == "web" && !url.isNullOrEmpty()) {
            LOG.D(TAG, "DeepLink: 跳转到 H5 页面, url: $url")
            updateInitAppData { it.deepLinkUrl = url }
            IHoistProvider.insOrNull()?.jumpToPage(this, url)
        } else {
            val shortPlayId = uri.getQueryParameter("short_play_id")
            val shortPlayName = uri.getQueryParameter("short_play_name")
            // Kept as a string here and parsed later. A missing value becomes "0"; a non-numeric
            // one such as "abc" also ends up as episode 0.
            val order = uri.getQueryParameter("order") ?: "0"

            if (!shortPlayId.isNullOrEmpty()) {
                updateInitAppData {
                    it.shortPlayId = shortPlayId
                    it.shortPlayName = shortPlayName
                }
                LOG.D(TAG, "DeepLink: 跳剧, duanju_id: $shortPlayId, order: $order}")
                // Blocks placement for the short-play jump; onStart clears the block only when the
                // start source is not "deeplink".
                IHoistProvider.insOrNull()?.setIsBlockHoistFromDeepLink(HoistBlockType.SHORT_PLAY_BLOCK)
                // The order is parsed on IO, then the coroutine switches to Main for navigation.
                // The empty Bundle passes no extras.
                lifecycleScope.launch(Dispatchers.IO) {
                    val episodeOrder = order.toIntOrNull() ?: 0
                    val bundle = Bundle()
                    withContext(Dispatchers.Main) {
                        IPlayerProvider.insOrNull()?.goEpisodesPlay(episodeOrder, shortPlayId, bundle, null)
                    }
                }
            } else {
                // Reached when there is no usable web target and no short_play_id. For example,
                // target=web with an empty url and no id lands here.
                DeepLinkErrorTechTrace(
                    DeepLinkData(shortPlayId ?: "", target ?: "", uri.toString()),
                    "DeepLink: 未知的 DeepLink 类型"
                ).report(true)
            }
        }
    }

    /**
     * 功能：处理 Intent 中的 DeepLink
     * 参数：intent - 意图对象，包含 DeepLink 数据
     * 返回值：无
     * 抛出异常：无
     */
    private fun handleIntent(intent: Intent?, isOnNewIntent: Boolean) {
        // Every non-null intent goes to push-open tracking first, whether or not it carries a deep
        // link.
        intent?.let { PushCfgProvider.onPushOpened(it) }
        val uri = intent?.data
        // Scheme and host must both match exactly; any other URI gets only the push handling
        // above.
        if (uri != null && uri.scheme == "xianying" && uri.host == "xianying.client") {
            LOG.D(TAG, "DeepLink: 处理 DeepLink 跳转, link: $uri")
            handleDeepLink(uri)
            // Set after handleDeepLink returns, so even an unrecognised link marks the start
            // source as "deeplink", which onStart then reads.
            updateInitAppData { it.startSource = "deeplink" }
        }
    }

    /**
     * Added in onStart only while no account name exists; any later status change triggers the
     * welfare preload.
     */
    private val preloadListener: IAccountStatusListener = IAccountStatusListener {
        preloadWelfare()
    }

    /**
     * Fires on every account status change: reports step 2 and reloads the ad strategy for the
     * current account name.
     */
    private val accountChangeListener: IAccountStatusListener = IAccountStatusListener {
        TFReporter.report(2)
        IAdProvider.insOrNull()?.loadAdStrategy(account().name)
    }

    private fun liuLiangExplore() {
        // The flag is written before the delayed load is posted, so the preload is attempted at
        // most once even if this activity is destroyed within that second.
        if (SPHelperTemp.getInstance().getBoolean(SP_KEY_IS_LIULIANG_EXPLORE, false).not()) {
            SPHelperTemp.getInstance().setBoolean(SP_KEY_IS_LIULIANG_EXPLORE, true)
            // 延迟 1s 预加载激励广告
            HandlerUtil.postDelay(1000L) {
                // Runs one second later through HandlerUtil, using this activity as the context
                // for the reward-collect ad position.
                idPosManager = IAdProvider.insOrNull()
                    ?.getAdPosManager(this, posType = "ad_type_reward_collect")
                idPosManager?.loadAd(this, null)
            }
        }
    }

    /**
     * 功能：监听用户登录状态
     * 参数：无
     * 返回值：无
     * 抛出异常：无
     */
    private fun observeLoginState() {
        // Only the account-change listener is added here; the preload listener is handled in
        // onStart.
        account().addAccountStatusListener(accountChangeListener)
    }

    /**
     * 功能：预加载福利page
     * 参数：无
     * 返回值：无
     * 抛出异常：无
     */
    private fun preloadWelfare() {
        // Posts to the UI thread regardless of the caller's thread. The URL is the H5 host path
        // with welfareUrl from the push config appended.
        HandlerUtil.runOnUiThread {
            val url = http().getHostPath(IHttp.Host.H5) + IPushCfgProvider.insOrNull()?.welfareUrl
            PreloadWebview.preload(EvaApplication.instance, url, PreloadWebview.PreloadTag.WELFARE.value)
        }
    }

    @SuppressLint("CommitTransaction")
    private fun showMain() {
        TFReporter.report(5)

        // Teenager mode swaps the whole main fragment for the teenager feed.
        val targetTag =
            if (isInTeenagerMode) FRAGMENT_PATH_TEENAGER
            else FRAGMENT_PATH_MAIN

        val existingFragment = supportFragmentManager.findFragmentByTag(targetTag)

        // An existing fragment (for example one restored after recreation) is only re-attached.
        // The early return skips intent handling, launch events, the placement request and the
        // user tag.
        if (existingFragment != null) {
            supportFragmentManager.beginTransaction()
                .attach(existingFragment)
                .commit()
            return
        } else {
            val newFragment = Router.getInstance().getFragment(targetTag)
            // When the router has no fragment for the tag, nothing is shown and the remaining
            // launch work is skipped as well.
            if (newFragment != null) {
                // commitAllowingStateLoss does not throw if the activity's state has already been
                // saved.
                supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, newFragment, targetTag)
                    .commitAllowingStateLoss()
            } else {
                return
            }
        }
        // Shortcut dispatch and intent handling run before the launch events, so deep-link data is
        // already written into initAppData by then.
        ShortCutManager.performDispatch(this, intent)
        handleIntent(intent, false)
        sendLaunchEvent()
        LOG.D("hoist", "[投放]进入主页，请求投放信息")
        IHoistProvider.insOrNull()?.getHoistData(this)
        NotifyPermission.tryRequestNotifyPermission()
        BDConvert.sendLaunchEvent(this)
        //友盟统计 App启动
        startLaunchUserTag()
    }

    /**
     * 开始轮询更新在线运营需求
     */
    private fun startPolling() {
        // repeatOnLifecycle starts the inner loop each time the activity reaches STARTED and
        // cancels it on stop. Each return to the foreground fetches immediately, then every 600000
        // ms (10 minutes).
        updateOperationJob = lifecycleScope.launch {
            // 前台
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    while (isActive) {
                        IOperationProvider.insOrNull()?.getAllOperationInfo()
                        delay(10 * 60 * 1000)
                    }
                }
            }
        }
    }

    /**
     * 功能：退出应用
     * 参数：无
     * 返回值：无
     * 抛出异常：无
     */
    fun exitApp() {
        // Finishes only this activity.
        finish()
    }

    /**
     * 功能：窗口附加到窗口时的回调
     * 参数：无
     * 返回值：无
     * 抛出异常：无
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Logs two elapsed times, measured from the application's attach and from its onCreate.
        val currentTime = System.currentTimeMillis()
        LOG.D("Main", "【冷启动】耗时：${currentTime - EvaApplication.applicationAttachTime}  ${currentTime - EvaApplication.applicationOnCreateTime}")
        AppStartTracker.reportLaunchTime(EventName.MainActivity_ONATTACHEDTOWINDOW)
    }

    /**
     * 功能：处理返回事件
     * 参数：无
     * 返回值：无
     * 抛出异常：无
     */
    override fun onBackPressed() {
        // The mine module gets the first chance; a true result consumes the press.
        if (IMine.insOrNull()?.onBackPressed() == true) {
            return
        }

        val currentTime = System.currentTimeMillis()
        // Example: a press at t=10000 shows the toast and stores 10000. A press at t=12000 has a
        // gap of 2000, which is not over 3000, so it exits and sends the exit event.
        if (currentTime - lastBackPressedTime > BACK_PRESSED_INTERVAL) {
            ToastUtil.showShort("再次返回退出" + host().appName)
            lastBackPressedTime = currentTime
        } else {
            super.onBackPressed()
            IHoistProvider.insOrNull()?.sendEvent("task_toufang_exit", "", "")
        }
    }

    /**
     * 功能：创建 Activity 时的回调
     * 参数：savedInstanceState - 保存的实例状态
     * 返回值：无
     * 抛出异常：无
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The timestamp is reported before super.onCreate so that it includes the base class
        // setup.
        AppStartTracker.reportLaunchTime(EventName.MainActivity_ONCREATE)
        super.onCreate(savedInstanceState)
        // Cleared again in onDestroy.
        ApplicationProviderObj.hasMainStarted = true
        ImmersionBar.with(this)
            .fullScreen(true) //使用该属性,必须指定状态栏颜色
            .statusBarColorInt(Color.TRANSPARENT)
            .statusBarDarkFont(true) //状态栏字体是深色，不写默认为亮色
            .navigationBarColorInt(Color.TRANSPARENT)
            .navigationBarDarkIcon(true) //导航栏图标是深色，不写默认为亮色
            .init()

        // Without a privacy provider, onCreate ends here: no fragment, listeners, polling or local
        // data.
        val privacyProvider = IPrivacyProvider.insOrNull() ?: return
        // 用户点击超过限制直接同意隐私
        if (privacyProvider.getPrivacyDisagreedCount() > 2 && !privacyProvider.isPrivacyAgreed()){
            privacyProvider.setNetworkAllowed(true)
            privacyProvider.setPrivacyAgreed(true)
            SPHelperTemp.getInstance().setBoolean(SP_KEY_SHOW_PRIVACY_YES, true)
            SPHelperTemp.getInstance().setBoolean(SP_KEY_SHOW_PRIVACY_DIALOG, true)
        }

        if (privacyProvider.isPrivacyAgreed().not()) {
            AppStartTracker.showPrivacy = true
            // Network init runs for every result. A result of 1 continues the launch, 2 exits, and
            // any other value only initializes the network.
            privacyProvider.showPrivacyDialog(this) {
                    authResult ->
                // 初始化网络相关
                NetworkAgreedInit.init(application)
                when (authResult) {
                    // 隐私授权通过
                    1 -> {
                        AppStartTracker.reportLaunchTime(EventName.PrivacyDialog_ONCLICK)
                        PrivacyAgreedInit.init(application)
                        if (account().name.isNotEmpty()) {
                            IMainProvider.insOrNull()?.supplementPrivacyEvent()
                        }
                        // A successful agreement resets the refusal counter.
                        privacyProvider.setPrivacyDisagreedCount(0)
                        showMain()
                        Push.init(applicationContext)
                        liuLiangExplore()
                    }
                    // 隐私授权不通过 app直接退出
                    2 -> {
                        exitApp()
                    }
                }
            }
        } else {
            // Consent is already stored, so startup runs without the dialog, and the ad SDK is
            // initialized here directly.
            PrivacyDisAgreedInit.init(application)
            AppStartTracker.showPrivacy = false
            IAdProvider.insOrNull()?.initSdk(application)
            showMain()
            Push.init(applicationContext)
            liuLiangExplore()
        }
        // These calls run right after the dialog is requested, before the user answers, so polling
        // and the account listener are already active while it is open.
        ShortCutManager.initShortCuts(this)
        observeLoginState()
        startPolling()
        setLocalData()
        LOG.E(TAG, "主页启动")
    }

    /**
     * 功能：销毁 Activity 时的回调
     * 参数：无
     * 返回值：无
     * 抛出异常：无
     */
    override fun onDestroy() {
        super.onDestroy()
        // Stops the polling loop started in onCreate.
        updateOperationJob?.cancel()
        ApplicationProviderObj.hasMainStarted = false
        LOG.D(TAG, "主页销毁")
        // Both listeners are removed here, including the one onStart may have added.
        account().removeAccountStatusListener(preloadListener)
        account().removeAccountStatusListener(accountChangeListener)
        destroyUserTag()
    }

    /**
     * 功能：处理新的 Intent
     * 参数：intent - 新的 Intent
     * 返回值：无
     * 抛出异常：无
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // setIntent always stores the new intent, but it is handled only once network use is
        // allowed.
        if (IPrivacyProvider.insOrNull()?.isNetworkAllowed() == true) {
            ShortCutManager.performDispatch(this, intent)
            handleIntent(intent, true)
            sendLaunchEvent()
        }
    }

    /**
     * 功能：恢复 Activity 时的回调
     * 参数：无
     * 返回值：无
     * 抛出异常：无
     */
    override fun onResume() {
        AppStartTracker.reportLaunchTime(EventName.MainActivity_ONRESUME)
        super.onResume()
    }

    /**
     * 功能：Activity 开始时的回调
     * 参数：无
     * 返回值：无
     * 抛出异常：无
     */
    override fun onStart() {
        AppStartTracker.reportLaunchTime(EventName.MainActivity_ONSTART)
        super.onStart()
        // A logged-in user gets the welfare preload now; otherwise the preload waits for the
        // listener.
        if (!TextUtils.isEmpty(account().name)) {
            preloadWelfare()
        } else {
            account().addAccountStatusListener(preloadListener)
        }

        // 非 DeepLink 启动时重置投放拦截
        if (initAppData.startSource != "deeplink") IHoistProvider.insOrNull()?.setIsBlockHoistFromDeepLink(null)

        // Set on every start, giving the placement provider this activity's class name.
        IHoistProvider.insOrNull()?.mainActivityClassName = this::class.java.name
    }

    /**
     * 功能：窗口焦点改变时的回调
     * 参数：hasFocus - 是否获得焦点
     * 返回值：无
     * 抛出异常：无
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Launch timing is reported only when focus is gained.
        if (hasFocus) {
            AppStartTracker.reportLaunchTime(EventName.MainActivity_ONWINDOWFOCUSCHANGE)
        }
    }

    fun setLocalData(){
        // -1 means the key was never stored. On the first launch 1 is written, but initAppData
        // receives the -1 that was read; later launches pass 1.
        val isFirstInstall = SPHelperTemp.getInstance().getInt(SP_KEY_IS_FIRST_INSTALL, -1)
        if (isFirstInstall == -1) {
            // 置为非第一次安装
            SPHelperTemp.getInstance().setInt(SP_KEY_IS_FIRST_INSTALL, 1)
            LOG.D(TAG, "首次安装，设置 is_first_install 标志位为 1")
        }
        updateInitAppData { it.isFirstInstall = isFirstInstall }
    }
}
