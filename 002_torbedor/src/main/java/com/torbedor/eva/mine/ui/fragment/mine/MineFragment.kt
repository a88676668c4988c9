/*
 * Drives the "mine" tab screen. The fragment inflates its layout from the RePlugin plugin context
 * and binds the widgets in initView. After that it renders whatever MineViewModel publishes
 * through mineDataLiveData: user info, the VIP block in several styles, coin balances,
 * welfare-center indicators and the refund entry. onViewCreated must create the view model before
 * initView, because initView subscribes to it; updateUI then loads watch history and user data,
 * and onResume repeats that refresh each time the tab resumes. Clicks open router, pay or H5
 * pages, and trackClick and trackExposure send analytics payloads. The fragment registers itself
 * as operation and account listener in onViewCreated and removes itself in onDestroy.
 */
package com.torbedor.eva.mine.ui.fragment.mine

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qihoo360.replugin.RePlugin
import com.torbedor.app.account.api.IAccountStatusListener
import com.torbedor.app.account.api.account
import com.torbedor.app.account.api.isLogin
import com.torbedor.app.host.api.host
import com.torbedor.app.track.ITrackPage
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.FragmentBase
import com.torbedor.base.bean.quickClickIntercept
import com.torbedor.base.notify.NotifyPermission
import com.torbedor.base.setMiddleBold
import com.torbedor.eva.main.api.provider.IComplianceProvider
import com.torbedor.eva.mine.constant.MineResourceManager
import com.torbedor.eva.mine.helper.UmengVerifyHelper
import com.torbedor.eva.mine.impl.R
import com.torbedor.eva.mine.interfaces.PlayerNetListener
import com.torbedor.eva.mine.ui.adapter.MineVipBenefitsDetailAdapter
import com.torbedor.eva.mine.ui.fragment.history.adapter.MineHistoryAdapter
import com.torbedor.eva.mine.ui.layout.VipPrivilegesConciseView
import com.torbedor.eva.mine.ui.widget.HorizontalItemDecoration
import com.torbedor.eva.web.api.IWebProvider
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.router.api.Router
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider
import com.torbedor.shortplay.incentive.api.provider.IPayProvider
import com.torbedor.shortplay.mine.api.bean.VipStatus
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.shortplay.mine.api.provider.mineCfgOrNull
import com.torbedor.shortplay.operation.api.IOperationProvider
import com.torbedor.shortplay.operation.api.OperationConst
import com.torbedor.shortplay.operation.api.OperationInfoListener
import com.torbedor.shortplay.push.api.PushJump
import com.torbedor.shortplay.push.api.provider.IPushCfgProvider
import com.torbedor.utils.ActivityStack
import com.torbedor.utils.LOG
import com.torbedor.utils.extension.gone
import com.torbedor.utils.extension.visible
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

@Module("mine")
@Route(path = "/plugin/MAIN/mine/MineFragment")
class MineFragment : FragmentBase(), ITrackPage, OperationInfoListener, IAccountStatusListener {
    /**
     * Assigned only in initViewModel, which runs from onViewCreated. Any earlier read throws
     * UninitializedPropertyAccessException, and that includes onDestroy, which calls
     * stopWelfareCenterBubbleTimer on it.
     */
    lateinit var mineViewModel: MineViewModel
    /**
     * Every view reference below is nullable and filled by findViewById in initView, so each use
     * goes through a safe call and silently does nothing when the layout lacks that id.
     */
    private var watchHistoryRV: RecyclerView? = null
    private var watchHistoryNoneView: TextView? = null

    private var assetsVoucherLayout: LinearLayout? = null
    private var assetsVoucherView: TextView? = null
    private var assetsCoinLayout: LinearLayout? = null
    private var assetsCoinView: TextView? = null
    private var assetsRechargeBtn: TextView? = null

    private var userAvatarView: ImageView? = null
    private var userUsrView: TextView? = null
    private var userNickView: TextView? = null
    private var vipTitleView: TextView? = null
    private var vipDescView: TextView? = null
    private var vipOpenBtn: TextView? = null
    private var welfareCenterRedDot: View? = null
    /**
     * Public so its visibility can be read when building tracking payloads; trackClick and
     * trackExposure treat a VISIBLE bubble as "bubble shown".
     */
    var welfareCenterBubbleTip: TextView? = null
    private var ivMessage: ImageView? = null
    private var ivMessageRed: ImageView? = null

    private var vipBlock: ConstraintLayout? = null
    private var vipBlockBg: ImageView? = null
    private var vipBlockIcon: ImageView? = null
    private var refundBlock: ConstraintLayout? = null
    private var assetsBlock: LinearLayout? = null
    private var vipBenefitsConciseView: VipPrivilegesConciseView? = null
    private var vipBenefitsDetailContainer: FrameLayout? = null
    private var vipBenefitsDetailView: RecyclerView? = null
    private var vipBenefitsLeftMaskView: ImageView? = null
    private var vipBenefitsRightMaskView: ImageView? = null
    /**
     * One in-flight flag per direction per mask. While a fade is running, repeated onScrolled
     * calls asking for the same fade return early instead of restarting it. The end action clears
     * the flag once the animation ends.
     */
    private var isVipBenefitsLeftMaskFadingIn = false
    private var isVipBenefitsLeftMaskFadingOut = false
    private var isVipBenefitsRightMaskFadingIn = false
    private var isVipBenefitsRightMaskFadingOut = false

    /**
     * Created lazily on the first successful history load and reused afterwards, so later loads
     * only swap its data.
     */
    var watchHistoryAdapter: MineHistoryAdapter? = null

    /**
     * Set in onResume when the push target points at this page, and reset to false by
     * trackExposure(MINE) after it has been reported once.
     */
    private var isPushIn = false
    /**
     * True only between onResume and onPause; it gates welfare bubble or red-dot exposure tracking
     * so hidden impressions are not reported.
     */
    var isFragmentVisible: Boolean = false
    /**
     * Read back by trackClick and trackExposure as the page_type field of every payload.
     */
    override fun getPageType(): String?
        = "mine"

    /**
     * Sent as the page field of every tracking payload.
     */
    override fun getPageName(): String?
        = "我的"

    /**
     * Each value selects one branch in trackClick. All branches send "click_mine_content" and
     * differ only in the position and content fields.
     */
    enum class MineFragmentClickEvent {
        GOTO_LOGIN,
        MY_SERVICE,
        RECHARGE_CENTER,
        OPEN_VIP,
        WATCH_HISTORY,
    }

    /**
     * Each value selects one branch in trackExposure. MINE sends "enter_mine_page"; the other two
     * send "get_mine_content".
     */
    enum class MineFragmentExposureEvent {
        MINE,
        WATCH_HISTORY_ITEM,
        WELFARE_CENTER_BUBBLE_OR_RED_DOT,
    }

    companion object {
        const val TAG: String = "MineFragment"
    }

    /**
     * Builds the fixed three-item privilege row used by the non-experimental VIP block. mapNotNull
     * drops any entry whose drawable fails to load, so the result can hold fewer than three items,
     * but never one without an icon.
     */
    private fun createPrivilegeItems(): List<VipPrivilegesConciseView.PrivilegeItem> {
        val entries = listOf(
            Pair(R.drawable.bg_mine_vip_ad_free, R.string.mine_vip_ad_free),
            Pair(R.drawable.bg_mine_vip_watch_new, R.string.mine_vip_watch_new),
            Pair(R.drawable.bg_mine_vip_hd, R.string.mine_vip_hd),
        )
        return entries.mapNotNull { (iconResId, textResId) ->
            val icon: Drawable? = ContextCompat.getDrawable(RePlugin.getPluginContext(), iconResId)
            val text: String = RePlugin.getPluginContext().getString(textResId)
            icon?.let {
                VipPrivilegesConciseView.PrivilegeItem(it, text)
            }
        }
    }

    /**
     * Fades the left edge mask of the benefits list in or out. The early returns ignore a request
     * matching the fade already running. Example: ten scroll callbacks that each ask for fadeIn
     * start one 500 ms animation, because the first sets isVipBenefitsLeftMaskFadingIn and the
     * other nine return.
     */
    private fun fadeVipBenefitsLeftMaskView(
        view: View,
        fadeIn: Boolean,
        durationMs: Long = 500,
    ) {
        if (fadeIn && isVipBenefitsLeftMaskFadingIn) return
        if (!fadeIn && isVipBenefitsLeftMaskFadingOut) return

        // Cancelling first lets a fade-in interrupt a running fade-out, and the reverse. A
        // ViewPropertyAnimator end action only runs when the animation ends normally, so the
        // opposite flag is cleared by hand in the branches below.
        view.animate().cancel()
        if (fadeIn) {
            isVipBenefitsLeftMaskFadingOut = false
            isVipBenefitsLeftMaskFadingIn = true
            // A fade-in always restarts from alpha 0, even when the mask was partly visible.
            view.alpha = 0f
            view.visibility = View.VISIBLE
        } else {
            isVipBenefitsLeftMaskFadingIn = false
            isVipBenefitsLeftMaskFadingOut = true
        }
        view.animate()
            .alpha(if (fadeIn) 1f else 0f)
            .setDuration(durationMs)
            .withEndAction {
                if (fadeIn) {
                    isVipBenefitsLeftMaskFadingIn = false
                } else {
                    // The view becomes GONE only after the fade-out finishes; during the fade it
                    // stays visible with shrinking alpha.
                    view.visibility = View.GONE
                    isVipBenefitsLeftMaskFadingOut = false
                }
            }
            .start()
    }

    /**
     * Same state machine as the left mask, but it uses the right-side flags so each edge can fade
     * independently.
     */
    private fun fadeVipBenefitsRightMaskView(
        view: View,
        fadeIn: Boolean,
        durationMs: Long = 500,
    ) {
        if (fadeIn && isVipBenefitsRightMaskFadingIn) return
        if (!fadeIn && isVipBenefitsRightMaskFadingOut) return

        view.animate().cancel()
        if (fadeIn) {
            isVipBenefitsRightMaskFadingOut = false
            isVipBenefitsRightMaskFadingIn = true
            view.alpha = 0f
            view.visibility = View.VISIBLE
        } else {
            isVipBenefitsRightMaskFadingIn = false
            isVipBenefitsRightMaskFadingOut = true
        }

        view.animate()
            .alpha(if (fadeIn) 1f else 0f)
            .setDuration(durationMs)
            .withEndAction {
                if (fadeIn) {
                    isVipBenefitsRightMaskFadingIn = false
                } else {
                    view.visibility = View.GONE
                    isVipBenefitsRightMaskFadingOut = false
                }
            }
            .start()
    }

    private fun gotoLogin() {
        // Does nothing when no IMine instance is available.
        IMine.insOrNull()?.jumpToLogin()
    }

    /**
     * Loads the short watch-history list and shows either the horizontal list or the empty-state
     * text. It runs from updateUI, so it runs again on every resume.
     */
    private fun initHistory() {
        mineViewModel.getHistoryListLimit(
            callback = object : PlayerNetListener<ArrayList<VideoModel?>>() {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(t: ArrayList<VideoModel?>?) {
                    // Only a non-null empty list shows the empty state. A null result falls
                    // through: the list is made visible but no data is set.
                    if (t?.isEmpty() == true) {
                        watchHistoryRV?.visibility = View.GONE
                        watchHistoryNoneView?.visibility = View.VISIBLE
                        return
                    }
                    watchHistoryRV?.visibility = View.VISIBLE
                    watchHistoryNoneView?.visibility = View.GONE
                    if (t != null) {
                        // The refresh callback redraws the whole adapter once offline flags are
                        // updated. That can happen after setData below has already run, so the
                        // adapter must exist by then to be notified.
                        mineViewModel.refreshVideoOfflineState(t.toList()) {
                            watchHistoryAdapter?.notifyDataSetChanged()
                        }
                    }
                    // Layout manager and item decoration are attached only when the adapter is
                    // first created. Repeated loads therefore do not stack another
                    // HorizontalItemDecoration(8) on each resume.
                    if (watchHistoryAdapter == null) {
                        watchHistoryAdapter =
                            MineHistoryAdapter(RePlugin.getPluginContext()).apply {
                                onItemEventListener = {
                                    onHistoryItemEvent(it)
                                }
                            }
                        watchHistoryRV?.adapter = watchHistoryAdapter
                        watchHistoryRV?.layoutManager =
                            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                        watchHistoryRV?.addItemDecoration(HorizontalItemDecoration(8))
                    }
                    if (t != null) {
                        watchHistoryAdapter?.setData(t)
                    }
                }

                override fun onFail(code: Int?, msg: String?) {
                    // Only the list is hidden; the empty-state text keeps whatever visibility it
                    // had.
                    watchHistoryRV?.visibility = View.GONE
                }
            },
        )
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    private fun initView(view: View) {
        watchHistoryRV = view.findViewById(R.id.mine_watch_history_list)
        watchHistoryNoneView = view.findViewById(R.id.mine_watch_history_none)
        assetsVoucherLayout = view.findViewById(R.id.mine_assets_voucher_layout)
        assetsVoucherView = view.findViewById(R.id.mine_assets_voucher)
        assetsCoinLayout = view.findViewById(R.id.mine_assets_coin_layout)
        assetsCoinView = view.findViewById(R.id.mine_assets_coin)
        assetsRechargeBtn = view.findViewById<TextView>(R.id.mine_assets_recharge)?.apply { setMiddleBold() }
        userAvatarView = view.findViewById(R.id.mine_user_info_avatar)
        vipBlock = view.findViewById(R.id.mine_vip_block)
        vipBlockBg = view.findViewById(R.id.mine_vip_bg)
        vipBlockIcon = view.findViewById(R.id.mine_vip_icon)
        assetsBlock = view.findViewById(R.id.mine_assets_block)
        vipDescView = view.findViewById(R.id.mine_vip_desc)
        vipBenefitsDetailContainer = view.findViewById(R.id.mine_vip_benefits_detail_container)
        vipBenefitsConciseView = view.findViewById(R.id.mine_vip_benefits_concise)
        vipBenefitsDetailView = view.findViewById(R.id.mine_vip_rv_benefits_detail)
        vipBenefitsLeftMaskView = view.findViewById(R.id.mine_vip_benefits_left_mask)
        vipBenefitsRightMaskView = view.findViewById(R.id.mine_vip_benefits_right_mask)
        vipTitleView = view.findViewById(R.id.mine_vip_title)
        vipOpenBtn = view.findViewById<TextView>(R.id.mine_vip_open_btn)?.apply { setMiddleBold() }
        userUsrView = view.findViewById(R.id.mine_user_info_usr)
        userNickView = view.findViewById<TextView>(R.id.mine_user_info_nick)?.apply { setMiddleBold() }
        view.findViewById<TextView>(R.id.mine_service_title)?.setMiddleBold()

        // Opens the message list page through the router; quickClickIntercept wraps the
        // navigation.
        ivMessage =
            view.findViewById<ImageView>(R.id.iv_message)?.apply {
                setOnClickListener {
                    quickClickIntercept {
                        Router.getInstance()
                            .startFragment(context, "/plugin/MAIN/mine/MessageListFragment", null)
                    }
                }
            }
        ivMessageRed = view.findViewById(R.id.iv_message_red)

        // Loads a custom font from the plugin's assets for the two balance numbers. Any failure is
        // swallowed, and those views keep the layout's default typeface.
        try {
            val typeFace =
                Typeface.createFromAsset(
                    RePlugin.getPluginContext().assets, "font/zyyjt.ttf"
                )
            assetsCoinView?.setTypeface(typeFace)
            assetsVoucherView?.setTypeface(typeFace)
        } catch (_: Throwable) {
        }

        // Shows the left and right edge masks of the benefits list only while more content lies
        // off-screen on that side.
        vipBenefitsDetailView?.run {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                var isLastItemFullyVisible: Boolean = false
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val offset = recyclerView.computeHorizontalScrollOffset()
                    // An offset of 0 means the list sits at its start, so nothing is hidden on the
                    // left and the left mask fades out.
                    if (offset <= 0) {
                        vipBenefitsLeftMaskView?.let {
                            fadeVipBenefitsLeftMaskView(it, false) // 隐藏左侧遮罩
                        }
                    } else {
                        vipBenefitsLeftMaskView?.let {
                            // Skipping when the mask is fully shown avoids restarting fade-in,
                            // which would reset alpha to 0 and flicker on every scrolled pixel. If
                            // a fade-out is running, fade-in is started to reverse it.
                            if (it.visibility == View.VISIBLE && !isVipBenefitsLeftMaskFadingOut) {
                                return@let
                            }
                            fadeVipBenefitsLeftMaskView(it, true) // 显示左侧遮罩
                        }
                    }
                    val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                    val itemCount = recyclerView.adapter?.itemCount ?: 0
                    val lastItemPosition = layoutManager?.findLastCompletelyVisibleItemPosition()
                    // Example: with 5 items, a last fully visible position of 4 hides the right
                    // mask. With an empty adapter itemCount is 0 and the finder returns -1, so -1
                    // equals 0 - 1 and the mask is hidden. If the layout manager is not a
                    // LinearLayoutManager, lastItemPosition is null, never matches, and the mask
                    // is shown.
                    if (lastItemPosition == itemCount - 1) { // 到底部了
                        vipBenefitsRightMaskView?.let {
                            fadeVipBenefitsRightMaskView(it, false) // 隐藏右侧遮罩
                        }
                    } else {
                        vipBenefitsRightMaskView?.let {
                            if (it.visibility == View.VISIBLE && !isVipBenefitsRightMaskFadingOut) {
                                return@let
                            }
                            fadeVipBenefitsRightMaskView(it, true) // 显示右侧遮罩
                        }
                    }
                }
            })
        }

        // Each service entry below wraps its handler in quickClickIntercept, like the message
        // icon.
        view.findViewById<View>(R.id.mine_service_welfare)?.apply {
            setOnClickListener {
                quickClickIntercept { gotoWelfareCenter() }
            }
        }
        welfareCenterRedDot = view.findViewById(R.id.mine_service_welfare_red_dot)
        welfareCenterBubbleTip = view.findViewById(R.id.mine_service_welfare_bubble_tip)

        view.findViewById<View>(R.id.mine_service_setting)?.setOnClickListener {
            quickClickIntercept { gotoSetting() }
        }
        view.findViewById<View>(R.id.mine_service_tel)?.setOnClickListener {
            quickClickIntercept { gotoTel() }
        }
        view.findViewById<View>(R.id.mine_service_help)?.setOnClickListener {
            quickClickIntercept { gotoHelp() }
        }
        refundBlock = view.findViewById(R.id.mine_refund_block)

        view.findViewById<TextView>(R.id.mine_refund_title)?.setMiddleBold()
        view.findViewById<TextView>(R.id.mine_watch_history_title)?.apply {
            setMiddleBold()
            setOnClickListener { quickClickIntercept { gotoWatchHistory() } }
        }

        // Both avatar and nickname call loginIntercept with its default empty block. A logged-in
        // user gets no navigation, only the GOTO_LOGIN tracking call.
        userAvatarView?.setOnClickListener {
            loginIntercept()
        }
        userNickView?.setOnClickListener {
            loginIntercept()
        }

        // Opens the VIP member-center pay page, passing an empty URL when the mine config is null.
        // It then tracks OPEN_VIP with the button's current text. The observer disables this block
        // in some states, which stops the click from firing.
        vipBlock?.setOnClickListener {
            activity?.let { activity ->
                IPayProvider.insOrNull()?.startToPayH5(
                    activity,
                    "",
                    mineCfgOrNull()?.urlVIPMemberCenter ?: "",
                    null
                )
            }
            trackClick(MineFragmentClickEvent.OPEN_VIP, JSONObject().apply {
                putIfAbsent("content", vipOpenBtn?.text ?: "")
            })
        }

        // The H5 URL is the recharge-record address plus query flags. With no config it degrades
        // to just the query string "?hideNav=true".
        view.findViewById<TextView?>(R.id.mine_assets_title)?.apply {
            setMiddleBold()
            setOnClickListener {
                IWebProvider.insOrNull()?.startToH5(
                    (mineCfgOrNull()?.urlRechargeRecord ?: "") + "?hideNav=true",
                    null,
                    false
                )
            }
        }

        // Same record page as the coin layout, with an extra type=giftCoin parameter that opens
        // the gift-coin records.
        assetsVoucherLayout?.setOnClickListener {
            IWebProvider.insOrNull()?.startToH5(
                (mineCfgOrNull()?.urlRechargeRecord ?: "") + "?hideNav=true&type=giftCoin",
                null,
                false
            )
        }

        assetsCoinLayout?.setOnClickListener {
            IWebProvider.insOrNull()?.startToH5(
                (mineCfgOrNull()?.urlRechargeRecord ?: "") + "?hideNav=true",
                null,
                false
            )
        }

        // Opens the recharge pay page and reports both balances as currently displayed.
        // text.toString() on a null view yields the string "null" in the payload.
        assetsRechargeBtn?.setOnClickListener {
            activity?.let { activity ->
                IPayProvider.insOrNull()?.startToPayH5(
                    activity,
                    "",
                    mineCfgOrNull()?.urlRecharge ?: "",
                    null
                )
            }
            trackClick(MineFragmentClickEvent.RECHARGE_CENTER, JSONObject().apply {
                putIfAbsent("yingbi_balance", assetsCoinView?.text.toString())
                putIfAbsent("gift_yingbi_balance", assetsVoucherView?.text.toString())
            })
        }

        // The adapter is installed here so the observer can later cast
        // vipBenefitsDetailView.adapter back to MineVipBenefitsDetailAdapter and feed it items.
        vipBenefitsDetailView?.run {
            layoutManager = LinearLayoutManager(RePlugin.getPluginContext(), RecyclerView.HORIZONTAL, false)
            setPadding(0, 0, 0, 0)
            adapter = MineVipBenefitsDetailAdapter()
            addItemDecoration(MineVipBenefitsDetailAdapter.BenefitViewItemDecoration())
        }

        // Runs on each new MineViewData and fully re-renders the user, VIP, assets, welfare and
        // refund sections. When logged out, the nickname is cleared and the default avatar
        // drawable is shown; the ID line is written in both cases.
        mineViewModel.mineDataLiveData.observe(viewLifecycleOwner) { uiData ->
            if (uiData.isLogin) {
                userNickView?.text = uiData.nick
                RePlugin.getPluginContext()?.let { context ->
                    userAvatarView?.apply {
                        // runCatching turns a drawable lookup failure into a null image instead of
                        // a crash.
                        setImageDrawable(runCatching {
                            AppCompatResources.getDrawable(context, R.drawable.mine_ic_avatar_logged)
                        }.getOrNull())
                    }
                }
            } else {
                userNickView?.text = null
                RePlugin.getPluginContext()?.let { context ->
                    userAvatarView?.apply {
                        setImageDrawable(runCatching {
                            AppCompatResources.getDrawable(context, R.drawable.mine_ic_avatar)
                        }.getOrNull())
                    }
                }
            }
            userUsrView?.text = "ID：${uiData.usr}"

            // Two VIP layouts exist. The non-experimental group always uses the concise row with
            // fixed privileges. The experimental group picks concise, detail or neither from
            // vipStatusType, and texts from the server override local strings.
            if (uiData.showVipBlock) {
                vipBlock?.visible()
                if (!uiData.isExperimentalGroup) {
                    vipBenefitsDetailContainer?.gone()
                    vipBenefitsConciseView?.visible()
                    vipBenefitsConciseView?.setItems(createPrivilegeItems())
                    vipBlockBg?.setImageDrawable(
                        AppCompatResources.getDrawable(RePlugin.getPluginContext(), R.drawable.mine_bg_vip)
                    )
                    vipTitleView?.text = if (uiData.isVip) {
                        RePlugin.getPluginContext().getString(R.string.mine_vip, host().appNameSample)
                    } else {
                        RePlugin.getPluginContext().getString(R.string.mine_open_vip)
                    }
                    // Example: an active VIP with a vipExpire epoch in milliseconds shows that day
                    // as yyyy-MM-dd in the device time zone. A non-VIP with any positive vipExpire
                    // gets the expired text, and 0 gets the open-VIP tip.
                    vipDescView?.text = if (uiData.isVip) {
                        RePlugin.getPluginContext().getString(
                            R.string.mine_vip_expire,
                            SimpleDateFormat("yyyy-MM-dd").format(Date(uiData.vipExpire))
                        )
                    } else if (uiData.vipExpire > 0L) {
                        RePlugin.getPluginContext().getString(R.string.mine_vip_expired)
                    } else {
                        RePlugin.getPluginContext().getString(R.string.mine_open_vip_tip)
                    }
                    // The open button is hidden and the whole block made unclickable only when the
                    // cashier is not "vip" and offers no VIP option. Otherwise the server button
                    // text wins when non-empty, with renew or open text as fallback.
                    if (uiData.cashierType != "vip" && !uiData.cashierHasVipOption) {
                        vipOpenBtn?.gone()
                        vipBlock?.isEnabled = false
                    } else {
                        vipOpenBtn?.visible()
                        if (uiData.btnText.isNullOrEmpty()) {
                            vipOpenBtn?.text = RePlugin.getPluginContext().getString(
                                if (uiData.isVip) R.string.mine_goto_renew_vip else R.string.mine_goto_open_vip
                            )
                        } else {
                            vipOpenBtn?.text = uiData.btnText
                        }
                        vipBlock?.isEnabled = true
                    }
                } else {
                    // In this branch button visibility and vipBlock.isEnabled are not touched, so
                    // they keep the values set by an earlier emission or the layout.
                    when (uiData.vipStatusType) {
                        VipStatus.ACTIVE_RENEWING -> {
                            vipBenefitsConciseView?.gone()
                            vipBenefitsDetailContainer?.gone()
                            vipBlockBg?.setImageDrawable(
                                AppCompatResources.getDrawable(
                                    RePlugin.getPluginContext(),
                                    R.drawable.mine_bg_vip_renewing
                                )
                            )
                            // Precedence repeated in each status branch: a non-empty vipTitle,
                            // vipDesc or btnText from the data is shown as is. Otherwise the same
                            // local fallbacks as the non-experimental layout apply.
                            if (uiData.vipTitle.isNullOrEmpty()) {
                                vipTitleView?.text = if (uiData.isVip) {
                                    RePlugin.getPluginContext().getString(R.string.mine_vip, host().appNameSample)
                                } else {
                                    RePlugin.getPluginContext().getString(R.string.mine_open_vip)
                                }
                            } else {
                                vipTitleView?.text = uiData.vipTitle
                            }
                            if (uiData.vipDesc.isNullOrEmpty()) {
                                vipDescView?.text = if (uiData.isVip) {
                                    RePlugin.getPluginContext().getString(
                                        R.string.mine_vip_expire,
                                        SimpleDateFormat("yyyy-MM-dd").format(Date(uiData.vipExpire))
                                    )
                                } else if (uiData.vipExpire > 0L) {
                                    RePlugin.getPluginContext().getString(R.string.mine_vip_expired)
                                } else {
                                    RePlugin.getPluginContext().getString(R.string.mine_open_vip_tip)
                                }
                            } else {
                                vipDescView?.text = uiData.vipDesc
                            }
                            if (uiData.btnText.isNullOrEmpty()) {
                                vipOpenBtn?.text = RePlugin.getPluginContext().getString(
                                    if (uiData.isVip) R.string.mine_goto_renew_vip else R.string.mine_goto_open_vip
                                )
                            } else {
                                vipOpenBtn?.text = uiData.btnText
                            }
                        }

                        VipStatus.ACTIVE_NOT_RENEWING -> {
                            vipBenefitsDetailContainer?.gone()
                            vipBenefitsConciseView?.visible()
                            vipBlockBg?.setImageDrawable(
                                AppCompatResources.getDrawable(
                                    RePlugin.getPluginContext(),
                                    R.drawable.mine_bg_vip_concise_new
                                )
                            )
                            if (uiData.vipTitle.isNullOrEmpty()) {
                                vipTitleView?.text = if (uiData.isVip) {
                                    RePlugin.getPluginContext().getString(R.string.mine_vip, host().appNameSample)
                                } else {
                                    RePlugin.getPluginContext().getString(R.string.mine_open_vip)
                                }
                            } else {
                                vipTitleView?.text = uiData.vipTitle
                            }
                            if (uiData.vipDesc.isNullOrEmpty()) {
                                vipDescView?.text = if (uiData.isVip) {
                                    RePlugin.getPluginContext().getString(
                                        R.string.mine_vip_expire,
                                        SimpleDateFormat("yyyy-MM-dd").format(Date(uiData.vipExpire))
                                    )
                                } else if (uiData.vipExpire > 0L) {
                                    RePlugin.getPluginContext().getString(R.string.mine_vip_expired)
                                } else {
                                    RePlugin.getPluginContext().getString(R.string.mine_open_vip_tip)
                                }
                            } else {
                                vipDescView?.text = uiData.vipDesc
                            }
                            if (uiData.btnText.isNullOrEmpty()) {
                                vipOpenBtn?.text = RePlugin.getPluginContext().getString(
                                    if (uiData.isVip) R.string.mine_goto_renew_vip else R.string.mine_goto_open_vip
                                )
                            } else {
                                vipOpenBtn?.text = uiData.btnText
                            }
                            // Example: five benefits where the second icon cannot be resolved for
                            // the "concise" style leaves four items, and take(3) keeps the first
                            // three of those. A null benefits list gives an empty row.
                            val benefits = uiData.benefits
                            // Concise style shows at most three benefits
                            vipBenefitsConciseView?.setItems(
                                benefits?.mapNotNull { benefit ->
                                    MineResourceManager.getDrawable(
                                        RePlugin.getPluginContext(),
                                        benefit.icon,
                                        "concise"
                                    )?.let {
                                        VipPrivilegesConciseView.PrivilegeItem(it, benefit.title)
                                    }
                                }?.take(3) ?: emptyList()
                            )
                        }

                        VipStatus.NEVER, VipStatus.EXPIRED -> {
                            vipBenefitsConciseView?.gone()
                            vipBenefitsDetailContainer?.visible()
                            vipBlockBg?.setImageDrawable(
                                AppCompatResources.getDrawable(
                                    RePlugin.getPluginContext(),
                                    R.drawable.mine_bg_vip_detail_new
                                )
                            )
                            if (uiData.vipTitle.isNullOrEmpty()) {
                                vipTitleView?.text = if (uiData.isVip) {
                                    RePlugin.getPluginContext().getString(R.string.mine_vip, host().appNameSample)
                                } else {
                                    RePlugin.getPluginContext().getString(R.string.mine_open_vip)
                                }
                            } else {
                                vipTitleView?.text = uiData.vipTitle
                            }
                            if (uiData.vipDesc.isNullOrEmpty()) {
                                vipDescView?.text = if (uiData.isVip) {
                                    RePlugin.getPluginContext().getString(
                                        R.string.mine_vip_expire,
                                        SimpleDateFormat("yyyy-MM-dd").format(Date(uiData.vipExpire))
                                    )
                                } else if (uiData.vipExpire > 0L) {
                                    RePlugin.getPluginContext().getString(R.string.mine_vip_expired)
                                } else {
                                    RePlugin.getPluginContext().getString(R.string.mine_open_vip_tip)
                                }
                            } else {
                                vipDescView?.text = uiData.vipDesc
                            }
                            if (uiData.btnText.isNullOrEmpty()) {
                                vipOpenBtn?.text = RePlugin.getPluginContext().getString(
                                    if (uiData.isVip) R.string.mine_goto_renew_vip else R.string.mine_goto_open_vip
                                )
                            } else {
                                vipOpenBtn?.text = uiData.btnText
                            }
                            // Detail items need an icon resolved for the "detail" style; benefits
                            // without one are dropped.
                            val detailItems = uiData.benefits?.mapNotNull { benefit ->
                                MineResourceManager.getDrawable(
                                    RePlugin.getPluginContext(),
                                    benefit.icon,
                                    "detail"
                                )?.let {
                                    MineVipBenefitsDetailAdapter.BenefitDisplayItem(
                                        it,
                                        benefit.title,
                                        benefit.content
                                    )
                                }
                            } ?: emptyList()
                            // When nothing is resolvable, the container is hidden instead of
                            // clearing the adapter, so old items stay in it but are not visible.
                            if (detailItems.isNotEmpty()) {
                                (vipBenefitsDetailView?.adapter as? MineVipBenefitsDetailAdapter)
                                    ?.setItems(detailItems)
                            } else {
                                vipBenefitsDetailContainer?.gone()
                            }
                        }

                        else -> {}
                    }
                }
            } else {
                vipBlock?.gone()
            }

            if (uiData.showAssetsBlock) {
                assetsBlock?.visible()
                assetsCoinView?.text = uiData.coinNum.toString()
                assetsVoucherView?.text = uiData.voucherNum.toString()
                // The recharge button is offered unless the cashier type is exactly "vip".
                if (uiData.cashierType != "vip") {
                    assetsRechargeBtn?.visible()
                } else {
                    assetsRechargeBtn?.gone()
                }
            } else {
                assetsBlock?.gone()
            }

            // Welfare indicators are updated only when the compliance check returns exactly false.
            // A missing provider or a null result leaves them as they were. A bubble takes
            // precedence over the red dot and starts the view model's bubble timer.
            if (IComplianceProvider.getOrNull()?.isLocalComplianceProcedureOrNull() == false) {
                if (uiData.showWelfareCenterBubble) {
                    welfareCenterRedDot?.gone()
                    welfareCenterBubbleTip?.visible()
                    mineViewModel.startWelfareCenterBubbleTimer()
                } else if (uiData.showWelfareCenterRedDot) {
                    welfareCenterRedDot?.visible()
                    welfareCenterBubbleTip?.gone()
                    // Red-dot exposure is reported here only while resumed; onResume reports it
                    // separately when the tab becomes visible.
                    if (welfareCenterRedDot?.visibility == View.VISIBLE && isFragmentVisible) {
                        trackExposure(MineFragmentExposureEvent.WELFARE_CENTER_BUBBLE_OR_RED_DOT)
                    }
                } else {
                    welfareCenterBubbleTip?.gone()
                    welfareCenterRedDot?.gone()
                }
            }

            if (uiData.refundSwitch && !uiData.refundUrl.isNullOrEmpty()) {
                refundBlock?.visible()
                // The listener is replaced on each emission so it captures the latest refundUrl.
                refundBlock?.setOnClickListener {
                    quickClickIntercept {
                        IWebProvider.insOrNull()?.startToH5(uiData.refundUrl, null, true)
                    }
                }
            } else {
                refundBlock?.gone()
            }
        }

        // The collect lambdas run on Dispatchers.IO, not the main thread. They stop when
        // the view's lifecycleScope is cancelled.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            mineViewModel.welfareCenterBubbleConfigDisplay.collect {
                onWelfareBubbleConfig(it)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // The safe call skips collection entirely when the view model exposes no flow here.
            mineViewModel.lastEnterWelfarePageTime?.collect {
                onWelfarePageTime(it)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
            }
        }
    }

    private fun initViewModel() {
        // Scoped to this fragment, so the same MineViewModel survives configuration changes and is
        // cleared with the fragment.
        mineViewModel = ViewModelProvider(this)[MineViewModel::class.java]
    }

    /**
     * Public entry for the customer-service action; it delegates to the view model.
     */
    fun kefuClick(){
        mineViewModel.jumpToCustomerService()
    }

    /**
     * Runs block only for a logged-in user and sends everyone else to login. The GOTO_LOGIN click
     * is tracked in also, after quickClickIntercept returns, whatever the login state.
     */
    private fun loginIntercept(
        block: () -> Unit = {},
    ) {
        quickClickIntercept {
            if (account().isLogin) {
                block()
            } else {
                gotoLogin()
            }
        }.also {
            trackClick(MineFragmentClickEvent.GOTO_LOGIN)
        }
    }

    /**
     * Starts every payload with page_type, page and bar_tab, then adds event-specific fields.
     * Values for extra fields are read from extraTrackInfo, falling back to empty strings when it
     * is null or lacks the key.
     */
    fun trackClick(event: MineFragmentClickEvent, extraTrackInfo: JSONObject? = null) {
        val trackInfo = JSONObject().apply {
            putIfAbsent("page_type", pageType)
            putIfAbsent("page", pageName)
            putIfAbsent("bar_tab", "我的")
        }
        when (event) {
            MineFragmentClickEvent.GOTO_LOGIN -> {
                mViewTrack.doTrackEvent("click_mine_content", trackInfo.apply {
                    putIfAbsent("position", "去登录")
                    putIfAbsent("content", "去登录")
                })
            }

            MineFragmentClickEvent.MY_SERVICE -> {
                mViewTrack.doTrackEvent("click_mine_content", trackInfo.apply {
                    putIfAbsent("position", "我的服务")
                    putIfAbsent(
                        "content",
                        extraTrackInfo?.optString("content", "")
                    )
                    // For the welfare entry the payload records whether an indicator was shown. A
                    // visible bubble reports its text from the view model's current config value,
                    // a visible red dot reports the fixed red-dot label, and neither reports
                    // is_qipao_display false.
                    if (extraTrackInfo?.optString("content", "") == "福利中心") {
                        if (welfareCenterBubbleTip?.visibility == View.VISIBLE) {
                            putIfAbsent("is_qipao_display", "true")
                            putIfAbsent(
                                "qipao_content",
                                mineViewModel.welfareCenterBubbleConfigDisplay.value.text_content
                            )
                        } else {
                            if (welfareCenterRedDot?.visibility != View.VISIBLE) {
                                putIfAbsent("is_qipao_display", "false")
                            } else {
                                putIfAbsent("is_qipao_display", "true")
                                putIfAbsent("qipao_content", "红点")
                            }
                        }
                    }
                })
            }

            MineFragmentClickEvent.RECHARGE_CENTER -> {
                mViewTrack.doTrackEvent("click_mine_content", trackInfo.apply {
                    putIfAbsent("position", "充值中心")
                    putIfAbsent("content", "去充值")
                    putIfAbsent(
                        "yingbi_balance",
                        extraTrackInfo?.optString("yingbi_balance", "")
                    )
                    putIfAbsent(
                        "gift_yingbi_balance",
                        extraTrackInfo?.optString("gift_yingbi_balance", "")
                    )
                })
            }

            MineFragmentClickEvent.OPEN_VIP -> {
                mViewTrack.doTrackEvent("click_mine_content", trackInfo.apply {
                    putIfAbsent("position", "openvip")
                    // Unlike the other branches, optString has no empty default here. A missing
                    // key follows org.json's own fallback, and a null extraTrackInfo gives null.
                    putIfAbsent("content", extraTrackInfo?.optString("content"))
                })
            }

            MineFragmentClickEvent.WATCH_HISTORY -> {
                mViewTrack.doTrackEvent("click_mine_content", trackInfo.apply {
                    putIfAbsent("position", "观看记录")
                    putIfAbsent(
                        "content",
                        extraTrackInfo?.optString("content", "")
                    )
                    putIfAbsent(
                        "duanju_id",
                        extraTrackInfo?.optString("duanju_id", "")
                    )
                    putIfAbsent(
                        "duanju_name",
                        extraTrackInfo?.optString("duanju_name", "")
                    )
                })
            }
        }
    }

    /**
     * Uses the same base fields as trackClick. MINE marks page entry with push details, while the
     * other two events report content shown on the page.
     */
    fun trackExposure(event: MineFragmentExposureEvent, extraTrackInfo: JSONObject? = null) {
        val trackInfo = JSONObject().apply {
            putIfAbsent("page_type", pageType)
            putIfAbsent("page", pageName)
            putIfAbsent("bar_tab", "我的")
        }
        when (event) {
            MineFragmentExposureEvent.MINE -> {
                mViewTrack.doTrackEvent("enter_mine_page", trackInfo.apply {
                    putIfAbsent(
                        "is_pushin",
                        extraTrackInfo?.optBoolean("is_pushin", false)
                    )
                    // Push fields are added only when is_pushin is true. Each field defaults to an
                    // empty string when its key is missing.
                    if (extraTrackInfo?.optBoolean("is_pushin", false) == true) {
                        putIfAbsent(
                            "push_type",
                            extraTrackInfo.optString("push_type", "")
                        )
                        putIfAbsent(
                            "push_id",
                            extraTrackInfo.optString("push_id", "")
                        )
                        putIfAbsent(
                            "copy_writing_id",
                            extraTrackInfo.optString("copy_writing_id", "")
                        )
                    }
                })
                // Cleared after reporting so a later resume without a push is not counted as push
                // entry.
                isPushIn = false
            }

            MineFragmentExposureEvent.WATCH_HISTORY_ITEM -> {
                mViewTrack.doTrackEvent("get_mine_content", trackInfo.apply {
                    putIfAbsent("position", "观看记录")
                    putIfAbsent(
                        "duanju_id",
                        extraTrackInfo?.optString("duanju_id", "")
                    )
                    putIfAbsent(
                        "duanju_name",
                        extraTrackInfo?.optString("duanju_name", "")
                    )
                })
            }

            // If the bubble is visible, its text, resource name and id come from the current
            // config value. If only the red dot is visible, the red-dot label is used.
            MineFragmentExposureEvent.WELFARE_CENTER_BUBBLE_OR_RED_DOT -> {
                mViewTrack.doTrackEvent("get_mine_content", trackInfo.apply {

                    putIfAbsent("position", "福利中心气泡")
                    if (welfareCenterBubbleTip?.visibility == View.VISIBLE) {
                        putIfAbsent(
                            "content",
                            mineViewModel.welfareCenterBubbleConfigDisplay.value.text_content
                        )
                        putIfAbsent(
                            "resource_name",
                            mineViewModel.welfareCenterBubbleConfigDisplay.value.strategy_resource_name
                                ?: ""
                        )
                        putIfAbsent(
                            "material_id",
                            mineViewModel.welfareCenterBubbleConfigDisplay.value.id.toString()
                        )
                    } else {
                        if (welfareCenterRedDot?.visibility != View.VISIBLE) {
                            // return@apply leaves only the apply block: the event is still sent,
                            // with position but no content.
                            return@apply
                        } else {
                            putIfAbsent("content", "红点")
                        }
                    }
                })
            }
        }
    }

    /**
     * Cached local data is loaded only before the LiveData has a value, so the screen fills
     * quickly on first show. The remote refresh is requested on every call, and history is
     * reloaded first.
     */
    private fun updateUI() {
        initHistory()
        if (mineViewModel.mineDataLiveData.value == null) {
            mineViewModel.updateMineDataFromLocal()
        }
        mineViewModel.updateMineDataFromRemote()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UmengVerifyHelper.getInstance().accelerateLoginPage(3000)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating through the plugin context makes layout ids and resources resolve against this
        // plugin's package rather than the host's.
        val pluginContext: Context = RePlugin.getPluginContext()
        return LayoutInflater.from(pluginContext)
            .inflate(R.layout.mine_layout_fragment_mine_tab, container, false)
    }

    /**
     * Undoes the registrations made in onViewCreated and stops the welfare bubble timer. It relies
     * on mineViewModel having been assigned.
     */
    override fun onDestroy() {
        super.onDestroy()
        IOperationProvider.insOrNull()?.unregisterListener(this)
        mineViewModel.stopWelfareCenterBubbleTimer()
        account().removeAccountStatusListener(this)
    }

    override fun onOperationInfoUpdated(operationPos: String) {
        // The same compliance gate as the welfare indicators: anything but an explicit false
        // ignores operation updates.
        if (IComplianceProvider.getOrNull()?.isLocalComplianceProcedureOrNull() != false) {
            return
        }

        when (operationPos) {
            OperationConst.position.GLOBAL_POP.value -> {
                // On a global popup update the unsubscribe dialog is shown on the current top
                // activity, with 500L passed as the second argument.
                IPlayerProvider.insOrNull()?.showUnsubscribeUserPayDialog(
                    ActivityStack.getInstance().topActivity,
                    500L
                )
            }

            OperationConst.position.BUBBLE_WELFARE_MINE.value -> {
                // The bubble config can only be recomputed from existing screen data, so the
                // update is dropped before the first emission.
                val mineViewData = mineViewModel.mineDataLiveData.value ?: return
                mineViewModel.updateWelfareCenterBubbleConfig(mineViewData)
            }

            else -> {}
        }
    }

    override fun onPause() {
        super.onPause()
        isFragmentVisible = false
    }

    /**
     * Order matters. Push detection sets isPushIn before the MINE exposure reads it, and
     * trackExposure(MINE) then clears it. Welfare exposure runs after isFragmentVisible becomes
     * true, using the indicator state from the last render.
     */
    override fun onResume() {
        super.onResume()
        LOG.D("zzzzz","mine on resume")
        isFragmentVisible = true
        updateUI()
        val pushJumpTargetPage = IPushCfgProvider.insOrNull()?.pushJumpTarget
        // The jump target is cleared once consumed, so later resumes are not treated as push
        // entries.
        if (pushJumpTargetPage == PushJump.TargetPage.mine) {
            isPushIn = true
            IPushCfgProvider.insOrNull()?.clearJumpTarget()
        }
        trackExposure(
            MineFragmentExposureEvent.MINE,
            JSONObject().apply {
                putIfAbsent("is_pushin", isPushIn)
                if (isPushIn) {
                    // Each push field is stringified, so a missing provider or null value is sent
                    // as the text "null".
                    putIfAbsent(
                        "push_type",
                        IPushCfgProvider.insOrNull()?.pushType.toString()
                    )
                    putIfAbsent(
                        "push_id",
                        IPushCfgProvider.insOrNull()?.pushID.toString()
                    )
                    putIfAbsent(
                        "copy_writing_id",
                        IPushCfgProvider.insOrNull()?.copyWritingId.toString()
                    )
                }
            }
        )

        // Equivalent to visible and (red dot shown or bubble shown); one exposure event is sent
        // per resume either way.
        if ((isFragmentVisible && welfareCenterRedDot?.visibility == View.VISIBLE)
            || (isFragmentVisible && welfareCenterBubbleTip?.visibility == View.VISIBLE)
        ) {
            trackExposure(MineFragmentExposureEvent.WELFARE_CENTER_BUBBLE_OR_RED_DOT)
        }
        NotifyPermission.showNotifyPermissionTip(mViewTrack)
        mineViewModel.refreshMessageRedPointStatus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViewModel must precede initView, which observes mineViewModel. updateUI runs here
        // and again in onResume, so the first display requests history and remote data from both.
        initViewModel()
        // The ACTIVITY_THEATER_TOP operation info is requested before this fragment registers as
        // listener.
        IOperationProvider.insOrNull()
            ?.getOperationInfo(OperationConst.position.ACTIVITY_THEATER_TOP.value)
        IOperationProvider.insOrNull()?.registerListener(this)
        initView(view)
        updateUI()
        account().addAccountStatusListener(this)
    }

    override fun onStatusChange(event: IAccountStatusListener.StatusChangeEvent) {
        // After login the benefits list returns to its first item. Every other status event is
        // ignored.
        if (event == IAccountStatusListener.StatusChangeEvent.LOGIN) {
            vipBenefitsDetailView?.scrollToPosition(0)
        }
    }
}
