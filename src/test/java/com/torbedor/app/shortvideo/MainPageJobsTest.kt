/*
 * Drives MainActivity under Robolectric against BackendRule's backend, with privacy and network
 * consent granted before each test so that no dialog blocks the start. Each test goes through
 * launch and then checks one area: bottom tabs and the theater dot, ad task refresh, deep links,
 * launcher shortcuts, the back key, config providers, clipboard handling or routed fragments. Two
 * waiting helpers coexist. The imported top-level waitFor fails after 5 s, while the private
 * overload gives up silently after about 2 s, so its callers assert afterwards.
 */
package com.torbedor.app.shortvideo

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.torbedor.app.account.impl.VisitorAccount
import com.torbedor.app.net.waitFor
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.eva.main.api.bean.TheaterExternalInfo
import com.torbedor.eva.main.api.provider.IMainProvider
import com.torbedor.eva.main.api.provider.IPrivacyProvider
import com.torbedor.eva.main.impl.R
import com.torbedor.eva.main.impl.provider.MainProviderObj
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import android.content.ClipData
import android.content.ClipboardManager
import android.content.pm.ShortcutManager
import android.net.Uri
import android.os.Bundle
import com.torbedor.app.host.api.host
import com.torbedor.app.shortvideo.event.initAppData
import com.torbedor.app.shortvideo.event.updateInitAppData
import com.torbedor.app.shortvideo.shortcut.ShortCutManager
import com.torbedor.base.provider.AppStartSource
import com.torbedor.base.provider.AppStartType
import com.torbedor.base.provider.IApplicationProvider
import com.torbedor.eva.hoist.api.HoistBlockType
import com.torbedor.eva.hoist.api.IHoistCfgProvider
import com.torbedor.eva.hoist.impl.HoistProvider
import com.torbedor.eva.main.impl.view.FragmentContainerActivity
import com.torbedor.router.api.Router
import com.torbedor.router.api.insOrNull
import com.torbedor.shortplay.ad.api.IAdCfgProvider
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider
import com.torbedor.shortplay.feed.api.provider.feedCfgOrNull
import com.torbedor.shortplay.feed.impl.player.BackendRule
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport
import com.torbedor.stub.backend.BackendServer
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.settle
import java.time.Duration
import com.google.gson.JsonParser
import com.torbedor.app.net.api.Http
import com.torbedor.shortplay.feed.impl.player.ui.fragment.ContentTabFragment
import com.torbedor.shortplay.operation.api.IOperationProvider
import com.torbedor.shortplay.operation.api.OperationConst
import com.torbedor.shortplay.operation.api.OperationInfoListener
import com.torbedor.shortplay.operation.impl.OperationProvider
import com.torbedor.utils.ActivityStack
import java.io.ByteArrayInputStream
import java.nio.file.Files
import java.nio.file.Paths
import kotlinx.coroutines.isActive

@RunWith(RobolectricTestRunner::class)
class MainPageJobsTest {
    @get:Rule
    val backend = BackendRule(visitor = null)

    @Before
    fun start() {
        IPrivacyProvider.insOrNull()!!.run { setPrivacyAgreed(true); setNetworkAllowed(true) }
    }

    /**
     * Holds the latest launch, and newIntent requires the activity it is given to belong to this
     * controller.
     */
    private lateinit var controller: ActivityController<MainActivity>

    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): MainActivity {
        // setup() runs the activity through create, start, resume and visible before settle() lets
        // queued work run.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { PlayerTestSupport.left += it }
        return controller.get().also { settle() }
    }

    /**
     * Matches any log line recorded since the last ShadowLog.clear, so tests clear the log just
     * before the action they check.
     */
    private fun logged(text: String) = ShadowLog.getLogs().any { it.msg.contains(text) }

    @Test
    fun bottomTabsSwitchPagesReThemeTrackAndShowTheTheaterBubble() {
        val activity = launch()
        val root = activity.window.decorView
        val pager = root.findViewById<ViewPager2>(R.id.main_view_pager)
        val bar = root.findViewById<View>(R.id.tab_bottom_container)
        val labels = listOf(R.id.tab_rec_tv, R.id.tab_theater_tv, R.id.tab_collect_tv, R.id.tab_mine_tv)
            .map { root.findViewById<TextView>(it) }
        val containers = listOf(R.id.tab_rec_container, R.id.tab_theater_container, R.id.tab_collect_container, R.id.tab_mine_container)
        // Visits the mine, theater and recommend tabs in that order, each with the page name its
        // click log must carry. Ending on tab 0 also checks the way back.
        for ((tab, pageName) in listOf(3 to "我的页", 1 to "剧场", 0 to "推荐")) {
            ShadowLog.clear()
            root.findViewById<View>(containers[tab]).performClick()
            settle()
            assertEquals(tab, pager.currentItem)
            // Exactly one label is selected; for example, tab 1 gives false, true, false, false.
            assertEquals((0..3).map { it == tab }, labels.map { it.isSelected })
            // The bar must be color_1A1A1A only on tab 0 and white on every other tab.
            val color = ContextCompat.getColor(activity, if (tab == 0) R.color.color_1A1A1A else R.color.white)
            assertEquals(color, (bar.background as ColorDrawable).color)
            assertTrue(logged("click_mod_tabbar") && logged(pageName))
        }
        assertNotNull(root.findViewById<android.widget.ImageView>(R.id.tab_mine_iv).drawable)

        val dot = root.findViewById<TextView>(R.id.tab_theater_red_dot)
        // A non-blank display shows the dot with that text, while the whitespace-only one below
        // must hide it.
        IMainProvider.insOrNull()!!.updateTheaterExternalInfo(TheaterExternalInfo(display = "新剧"))
        settle()
        assertEquals("新剧", dot.text.toString())
        assertEquals(View.VISIBLE, dot.visibility)
        IMainProvider.insOrNull()!!.updateTheaterExternalInfo(TheaterExternalInfo(display = " "))
        settle()
        assertEquals(View.GONE, dot.visibility)
        // Set again before the click, so that opening the theater tab while the dot is visible
        // marks its bubble as shown.
        IMainProvider.insOrNull()!!.updateTheaterExternalInfo(TheaterExternalInfo(display = "新剧"))
        root.findViewById<View>(R.id.tab_theater_container).performClick()
        settle()
        assertTrue(MainProviderObj.theaterExternalInfo.value!!.isTheaterBubbleShowed)

        ShadowLog.clear()
        // Expects a connectivity broadcast to log an ad task refresh for the default visitor, and
        // a sign-in to log one for the new account.
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor("ad tasks refreshed") { logged("ad tasks for ${VisitorAccount.DEFAULT_VISITOR}") }
        VisitorAccount.signIn("visitor_20002")
        waitFor("ad tasks of the new account") { logged("ad tasks for visitor_20002") }
    }

    @Test
    fun aNewStartShowsOnlyTheBubbleItsOwnAnswerGives() {
        // A lambda, because the dot is looked up on two different launches.
        val dot = { a: MainActivity -> a.findViewById<TextView>(R.id.tab_theater_red_dot) }
        val first = launch()
        // This waitFor returns silently on time-out, so the assertion after it does the failing.
        waitFor { dot(first).isShown }
        assertEquals("新剧", dot(first).text.toString())
        PlayerTestSupport.closePages()
        // the next start's channel answer has no theater_info
        val data = JsonParser.parseString(String(Files.readAllBytes(Paths.get(BackendServer.DEFAULT_DATA)))).asJsonObject
        data.getAsJsonObject("theater").remove("red_dot")
        backend.server.stop()
        backend.server = BackendServer.start(0, ByteArrayInputStream(data.toString().toByteArray()))
        // The new server may answer at another address, so the base URL property is taken again
        // from it.
        System.setProperty(Http.BASE_URL_PROPERTY, backend.server.baseUrl())
        val next = launch()
        val theater = next.supportFragmentManager.fragments.filterIsInstance<ContentTabFragment>().single()
        // Waits until the theater tab's channel list has arrived, so a GONE dot reflects that
        // answer rather than a load still pending.
        waitFor { theater.viewModel.channelListLiveData.value != null }
        assertEquals(View.GONE, dot(next).visibility)
    }

    @Test
    fun closedPagesLeaveNoTopActivityAndTheMinePagesOperationUpdateStillRuns() {
        val activity = launch()
        activity.findViewById<View>(R.id.tab_mine_container).performClick()
        settle()
        PlayerTestSupport.closePages()
        assertTrue(activity.isDestroyed)
        // Whatever activity is still on top must not be a destroyed one, and an empty stack also
        // passes.
        assertFalse(ActivityStack.getInstance().topActivity?.isDestroyed ?: false)
        // the GLOBAL_POP update on the provider's worker thread, the mine page gone
        val updated = java.util.concurrent.CountDownLatch(1)
        val operations = IOperationProvider.insOrNull()!!
        val listener = object : OperationInfoListener {
            override fun onOperationInfoUpdated(operationPos: String) = updated.countDown()
        }
        operations.registerListener(listener)
        operations.getOperationInfo(OperationConst.position.GLOBAL_POP.value)
        assertTrue(updated.await(5, java.util.concurrent.TimeUnit.SECONDS))
        operations.unregisterListener(listener)
        // The provider's scope must stay active after the page that used it has closed.
        assertTrue(OperationProvider.OperationProviderImpl.scope.isActive)
    }

    @Test
    fun backTwiceExits() {
        val activity = launch()
        // The first back press only shows a toast made of a fixed prefix and the app name, and the
        // second press must finish the activity.
        activity.onBackPressed()
        assertEquals("再次返回退出" + activity.getString(R.string.vest_app_name), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    private fun newIntent(activity: MainActivity, intent: Intent) {
        // Intents must go to the activity owned by the current controller, since each launch
        // replaces controller.
        assertTrue(controller.get() === activity)
        controller.newIntent(intent)
        // A condition that never holds makes this about 2 s of background and looper time for the
        // intent to be handled.
        waitFor { false }
    }

    /** Lets background work and the main looper run until [done] or about 2 s have passed. */
    private fun waitFor(done: () -> Boolean) {
        // Runs 20 rounds of a 100 ms sleep plus 100 ms of looper time. It returns at the first
        // check where done holds and otherwise ends without failing.
        repeat(20) {
            if (done()) return
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /**
     * Removes the intent it returns from the queue, so a bare call before an action discards
     * earlier starts.
     */
    private fun started(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private fun deepLink(query: String) = Intent(Intent.ACTION_VIEW, Uri.parse("xianying://xianying.client?$query"))

    @Test
    fun deepLinksOpenThePageOrThePlayOrAreReported() {
        // Encoding keeps the inner URL's query in one parameter, and hideNav=true must show up as
        // showNav=false in the logged page line.
        val activity = launch(deepLink("target=web&url=" + Uri.encode("https://h5.example/act?hideNav=true")))
        assertTrue(logged("H5 page (stand-in): https://h5.example/act?hideNav=true title=null showNav=false"))
        assertEquals("deeplink", initAppData.startSource)
        assertEquals("https://h5.example/act?hideNav=true", initAppData.deepLinkUrl)

        started()
        newIntent(activity, deepLink("short_play_id=1002&order=3"))
        assertEquals(HoistBlockType.SHORT_PLAY_BLOCK, HoistProvider.blockType)
        assertEquals("1002", initAppData.shortPlayId)
        // The player intent is checked only when an IPlayerProvider is registered.
        if (IPlayerProvider.insOrNull() != null) {
            val player = started()!!
            assertTrue(player.component!!.className.endsWith("EpisodesSetPlayActivity"))
        }

        ShadowLog.clear()
        // A link with no known target must be reported through a tech_trace_deeplink log.
        newIntent(activity, deepLink("foo=1"))
        assertTrue(logged("tech_trace_deeplink"))
    }

    /**
     * An empty intent whose only content is the shortcut id extra.
     */
    private fun shortcut(id: String) = Intent().putExtra(ShortCutManager.SHORTCUT_PARAM_TARGET, id)

    @Test
    fun launcherShortcutsArePublishedOnceAndDispatched() {
        val activity = launch()
        val shortcuts = activity.getSystemService(ShortcutManager::class.java)
        // Four dynamic shortcuts, compared by short label in rank order.
        assertEquals(listOf("继续追剧", "免费领映币", "投诉反馈", "一键清缓存"),
            shortcuts.dynamicShortcuts.sortedBy { it.rank }.map { it.shortLabel.toString() })

        started()
        newIntent(activity, shortcut(ShortCutManager.SHORTCUT_ID_FREE_GET_COIN))
        val welfare = started()!!
        assertEquals(FragmentContainerActivity::class.java.name, welfare.component!!.className)
        assertEquals("/main/web/welfare/", welfare.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT_PATH))

        ShadowLog.clear()
        newIntent(activity, shortcut(ShortCutManager.SHORTCUT_ID_FEEDBACK))
        assertTrue(logged("H5 page (stand-in)"))

        // A file put in the cache directory must be gone after the clean-cache shortcut. The toast
        // is awaited because it may arrive after newIntent returns.
        val cached = java.io.File(activity.cacheDir, "old.tmp").apply { writeText("x") }
        newIntent(activity, shortcut(ShortCutManager.SHORTCUT_ID_CLEAN_CACHE))
        waitFor { ShadowToast.getTextOfLatestToast() == "缓存已清理" }
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast())
        assertFalse(cached.exists())

        newIntent(activity, shortcut(ShortCutManager.SHORTCUT_ID_CONTINUE_PLAY))
        if (IPlayerProvider.insOrNull() != null) {
            var player: Intent? = null
            // Keeps the first intent that turns up within about 2 s.
            waitFor { started()?.also { player = it } != null }
            assertTrue(player!!.component!!.className.endsWith("EpisodesSetPlayActivity"))
        }

        // In teenager mode a new launch must leave no dynamic shortcuts. Exiting afterwards
        // returns the mode to normal.
        IMainProvider.insOrNull()!!.enterTeenagerMode()
        launch()
        assertTrue(shortcuts.dynamicShortcuts.isEmpty())
        IMainProvider.insOrNull()!!.exitTeenagerMode()
    }

    @Test
    fun configProvidersAnswerThroughTheirAccessorsAndRoutes() {
        launch()
        assertEquals(activityString(R.string.vest_app_name), host().appName)
        assertEquals("/paid-playlet/xianying/recharge-popup.html", feedCfgOrNull()!!.h5PathRechargeHalf)
        assertEquals("newstv", feedCfgOrNull()!!.theaterNavKey)
        // The ad config is looked up by route path and cast to IAdCfgProvider.
        val ad = Router.getInstance().getProvider("/plugin/plugin/ADCfgProvider") as IAdCfgProvider
        assertEquals("-1", ad.getPluginVersion())
        assertEquals("/paid-playlet/xianying/vip.html", IHoistCfgProvider.insOrNull()!!.getVipPath())
        assertEquals("/paid-playlet/xianying/welfare.html", IHoistCfgProvider.insOrNull()!!.getWelfarePath())

        val app = insOrNull<IApplicationProvider>(IApplicationProvider.PATH)!!
        assertTrue(app.hasMainStarted)
        assertEquals(MainActivity::class.java, app.launcherActivity)
        assertEquals("pluginwebdiff_main_xianying_eva", app.getPluginNameByAlias("MAIN"))
        assertEquals("pluginwebdiff_ad_xianying_eva", app.getPluginNameByAlias("AD"))
        // Aliases other than MAIN and AD come back unchanged.
        assertEquals("other", app.getPluginNameByAlias("other"))
        // Start strings map to enums: push and cold give PUSH and COLD, while shortcut gives ICON
        // and a null type gives HOT.
        updateInitAppData { it.startSource = "push"; it.startType = "cold" }
        assertEquals(AppStartSource.PUSH, app.appStartSource)
        assertEquals(AppStartType.COLD, app.appStartType)
        updateInitAppData { it.startSource = "shortcut"; it.startType = null }
        assertEquals(AppStartSource.ICON, app.appStartSource)
        assertEquals(AppStartType.HOT, app.appStartType)

        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
        // An empty update must not replace the stored code, and a non-matching consume leaves the
        // clipboard alone. Consuming code-7 must mark the data consumed and empty the clipboard's
        // text.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "code-7"))
        app.updateClipboardData("code-7")
        app.updateClipboardData("")
        assertEquals("code-7", app.clipboardData.content)
        app.consumeClipboardData(RuntimeEnvironment.getApplication(), "other")
        assertEquals("code-7", clipboard.primaryClip!!.getItemAt(0).text.toString())
        app.consumeClipboardData(RuntimeEnvironment.getApplication(), "code-7")
        assertTrue(app.clipboardData.consume)
        assertEquals("", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    private fun activityString(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun startFragmentShowsTheRoutedPageInTheContainer() {
        launch()
        started()
        // The route path is also the tag under which FragmentContainerActivity adds the fragment.
        val path = "/plugin/MAIN/mine/MineFragment"
        Router.getInstance().startFragment(RuntimeEnvironment.getApplication(), path, Bundle().apply { putString("k", "v") })
        // startFragment only queues an intent, and the container activity is built from that
        // intent by hand.
        val intent = started()!!
        val container = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        settle()
        val page = container.supportFragmentManager.findFragmentByTag(path)!!
        assertEquals(Router.getInstance().getFragment(path)!!.javaClass, page.javaClass)
        // The Bundle given to startFragment must arrive as the fragment's arguments.
        assertEquals("v", page.requireArguments().getString("k"))
    }
}
