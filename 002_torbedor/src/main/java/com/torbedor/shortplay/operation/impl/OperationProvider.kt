/*
 * Serves promotion popups for named operation positions. Strategies and their materials are
 * fetched per position on a background coroutine, cached in memory and preloaded, then handed out
 * one material at a time. showOperationDialog checks the network and the strategy's count,
 * interval and episode rules, then loads the chosen material's bitmap or GIF against a short
 * timeout. It builds either an image-only or a short-play card dialog on the top activity.
 * Dismissing a dialog advances the rotation index and stores close time and shown count in
 * OperationKVStorage, which the next validity check reads.
 */
package com.torbedor.shortplay.operation.impl

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import coil.drawable.MovieDrawable
import coil.target.Target

import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.base.components.IDialog
import com.torbedor.base.components.OnContentParamsListener
import com.torbedor.base.components.OnDialogListener
import com.torbedor.base.loadGifByCoil
import com.torbedor.base.view.RoundImageView
import com.torbedor.imageloader.ZYImageLoader
import com.torbedor.imageloader.config.RequestOptionsConfig
import com.torbedor.imageloader.strategy.OnBitmapListener
import com.torbedor.router.annotation.Route
import com.torbedor.router.api.Router
import com.torbedor.shortplay.operation.api.IOperationProvider
import com.torbedor.shortplay.operation.api.OperationConst
import com.torbedor.shortplay.operation.api.OperationConst.OnOperationEventListener
import com.torbedor.shortplay.operation.api.OperationInfoListener
import com.torbedor.shortplay.operation.api.data.Material
import com.torbedor.shortplay.operation.api.data.MaterialExtraInfo
import com.torbedor.shortplay.operation.api.data.PlayInfo
import com.torbedor.shortplay.operation.api.data.Strategy
import com.torbedor.shortplay.operation.impl.data.OperationKVStorage
import com.torbedor.shortplay.operation.impl.repository.OperationRepository
import com.torbedor.utils.ActivityStack
import com.torbedor.utils.ContextUtils
import com.torbedor.utils.LOG
import com.torbedor.utils.Util

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Every IOperationProvider call on a routed instance is forwarded to the OperationProviderImpl
 * object, so all instances share one set of caches, dialogs and listeners.
 */
@Route(path = "/plugin/MAIN/operation/OperationProvider")
@com.torbedor.router.annotation.Module("operation")
class OperationProvider : IOperationProvider {

    /**
     * Internal callback between loadOperationResource and showOperationDialog; onFail can come
     * from the loader or from the timeout job.
     */
    interface OperationResourceInfoListener {
        fun onFail()

        /**
         * loadOperationResource passes exactly one non-null argument: a Bitmap for static images
         * or a Drawable for GIFs loaded through Coil.
         */
        fun onSuccess(bitmap: Bitmap?, gifDrawable: Drawable?)
    }

    /**
     * Holds all mutable state as process-wide singletons, so strategies, dialogs and the shown-all
     * report flags survive across provider instances until the process ends.
     */
    object OperationProviderImpl : IOperationProvider {

        /**
         * Milliseconds to wait for an image before reporting failure, because it is passed
         * straight to delay; POP_THEATRE doubles it to 1200.
         */
        const val MAX_LOADING_TIME_OUT = 600L

        val TAG = "OperationProvider"

        /**
         * Remembers the last dialog built for each position so a second show request can detect
         * one already on screen and hideOperationDialog can dismiss it. Building a new dialog
         * replaces the entry.
         */
        val dialogMap = HashMap<String, IDialog>()

        /**
         * Written from IO coroutines in getOperationInfo and read by the getters on caller
         * threads, hence the concurrent map. A position with no entry yields null from every
         * getter.
         */
        val strategyMap = ConcurrentHashMap<String, Strategy>()

        /**
         * In-memory flag per strategy id so the shown-all report is sent at most once per process.
         * It starts empty again after a restart, even though the counts it depends on are
         * persisted.
         */
        val strategyShowAllMaterialHasReport = HashMap<Int, Boolean>()

        /**
         * Background scope for network fetches, reports and the image timeout timer. It is never
         * cancelled, so these jobs are not tied to any screen.
         */
        val scope = CoroutineScope(Dispatchers.IO)

        /**
         * Overwritten by each dialog build and cleared by onDestroy. The dialogs' own click and
         * show handlers use the ITrackable captured as a parameter, not this field.
         */
        var iTrackable: ITrackable? = null

        val operationRepository = OperationRepository()

        /**
         * 使用线程安全的集合来管理监听器，避免并发问题。
         */
        private val listeners = CopyOnWriteArrayList<OperationInfoListener>()

        /**
         * 倒计时：每秒回调剩余秒数，结束后回调 onFinish；
         * Activity 为 LifecycleOwner 时跟随其生命周期
         */
        private fun countDown(
            activity: Activity?,
            time: Int = 30,
            onStart: (CoroutineScope) -> Unit,
            onTick: (Int) -> Unit,
            onFinish: () -> Unit
        ): Job {
            // Ties the countdown to the activity lifecycle when possible, so destroying the
            // activity cancels the loop. Otherwise it runs on the shared IO scope and ticks off
            // the main thread.
            return if (activity is LifecycleOwner) {
                activity.lifecycleScope.launch {
                    var countdown = time
                    try {
                        onStart(this)
                        while (countdown > 0) {
                            onTick(countdown)
                            delay(1000)
                            countdown--
                        }
                        // With time 3 the ticks are 3, 2, 1 and the loop ends at 0, so onFinish
                        // runs. A negative start skips both the loop and onFinish, while 0 skips
                        // the ticks but still finishes.
                        if (countdown == 0) {
                            onFinish()
                        }
                    } catch (e: Throwable) {
                        // Cancelling the job makes delay throw CancellationException, which lands
                        // here, so onFinish also runs when the countdown is cut short or the
                        // lifecycle ends.
                        onFinish()
                    }
                }
            } else {
                // Same loop as above, on the shared IO scope, so the onTick and onFinish callbacks
                // arrive on a background thread.
                scope.launch {
                    var countdown = time
                    try {
                        onStart(this)
                        while (countdown > 0) {
                            onTick(countdown)
                            delay(1000)
                            countdown--
                        }
                        if (countdown == 0) {
                            onFinish()
                        }
                    } catch (e: Throwable) {
                        onFinish()
                    }
                }
            }
        }

        /**
         * Builds the plain image dialog for non-short-play materials. The inflated view is always
         * built, but it is thrown away when a dialog for this position is already showing. Any
         * exception is swallowed, so a failed build shows nothing and reports nothing.
         */
        private fun initDialogForActivity(
            context: Context,
            operationPos: String,
            material: Material,
            iTrackable: ITrackable,
            bitmap: Bitmap?,
            gifDrawable: Drawable? = null,
            info: PlayInfo?,
            listener: OnOperationEventListener?
        ) {
            try {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.dialog_operation_activity, null)
                // Only this field changes; click and show tracking below still use the iTrackable
                // parameter.
                this.iTrackable = iTrackable
                val ivBg = view.findViewById<RoundImageView>(R.id.iv_bg_operation_activity)
                ivBg.setRound(Util.dipToPixel2(12))
                val tvCountDown = view.findViewById<TextView>(R.id.tv_count_down_activity)
                val ivClose = view.findViewById<ImageView>(R.id.iv_dialog_activity_close)
                // The bitmap wins when both are given; a GIF drawable is started only when it is a
                // Coil MovieDrawable.
                if (bitmap != null) {
                    ivBg.setImageBitmap(bitmap)
                } else if (gifDrawable != null) {
                    ivBg.setImageDrawable(gifDrawable)
                    if (gifDrawable is MovieDrawable) {
                        gifDrawable.start()
                    }
                }
                // Declared before the click handlers so they can capture it; it is assigned
                // further down, before the dialog can be shown or clicked.
                var dialog: IDialog? = null
                ivClose.setOnClickListener {
                    trackEvent(iTrackable, "click_window", material, false, "关闭", info)
                    dialog?.dismiss()
                }
                // Reports an empty content value, lets the caller jump, then dismisses. The
                // dismiss fires onDismiss, which counts this as one completed showing.
                ivBg.setOnClickListener {
                    // 点击跳转
                    trackEvent(iTrackable, "click_window", material, false, "", info)
                    if (listener != null) {
                        listener.onJump(material)
                    }
                    dialog?.dismiss()
                }
                // The dialog is attached to the top activity from ActivityStack rather than the
                // passed context. With no top activity nothing is shown and nothing is stored.
                val topActivity = ActivityStack.getInstance().getTopActivity()
                if (topActivity != null) {
                    val tempDialog = dialogMap[operationPos]
                    dialog = tempDialog
                    // A second request for a position whose dialog is still visible returns here,
                    // so the same popup never stacks.
                    if (tempDialog != null && tempDialog.isShowing) {
                        //已经在显示了
                        return
                    }
                    // Not cancelable and not closed by outside touches, so only the close button,
                    // a jump or hideOperationDialog can end it. Each of those ends in dismiss.
                    dialog = IDialog.newDialog(topActivity)
                        .setCanceledOnTouchOutside(false)
                        .setCancelable(false)
                        .setDimAmount(0.85f)
                        .setWindowWidth(Util.dipToPixel2(272))
                        .setWindowHeight(WindowManager.LayoutParams.WRAP_CONTENT)
                        .setContentView(view)
                        .setOnDialogListener(object : OnDialogListener {
                            override fun onShow(dialog: IDialog?) {
                                trackEvent(iTrackable, "pop_window", material, false, null, info)
                                listener?.onShow(material)
                            }

                            // Each dismissal advances the rotation index, saves the close time and
                            // increments the shown count, so the next isOperationPosValid call
                            // sees the new state.
                            override fun onDismiss(dialog: IDialog?) {
                                refreshOperationPosInfo(operationPos)
                                listener?.onDismiss()
                            }
                        })
                        .setContentParams(object : OnContentParamsListener {
                            override fun getContentParams(): WindowManager.LayoutParams {
                                val params = WindowManager.LayoutParams()
                                params.alpha = 1.0f
                                return params
                            }
                        })
                        .build()
                    // Stored before show so that a request arriving while it is on screen hits the
                    // isShowing check above.
                    dialogMap[operationPos] = dialog
                    dialog?.show()
                }
            } catch (e: Throwable) {
            }
        }

        /**
         * Builds the short-play dialog in one of two layouts, chosen by whether the material has
         * img_uri. Tracking marks it as the short-play window, and failures are swallowed as in
         * initDialogForActivity.
         */
        private fun initDialogForShortPlay(
            context: Context,
            operationPos: String,
            material: Material,
            iTrackable: ITrackable,
            bitmap: Bitmap?,
            gifDrawable: Drawable? = null,
            info: PlayInfo?,
            listener: OnOperationEventListener?
        ) {
            try {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.dialog_operation_shortpaly, null)
                this.iTrackable = iTrackable
                var dialog: IDialog? = null
                val ivBgImg = view.findViewById<RoundImageView>(R.id.iv_dialog_shortplay_bg)
                val llBgImg = view.findViewById<RelativeLayout>(R.id.rl_dialog_shortplay_bg)
                val ivBgOps = view.findViewById<RoundImageView>(R.id.iv_bg_operation_shortPlay)
                val tvTitle = view.findViewById<TextView>(R.id.tv_dialog_shortplay_title)
                val tvSubTitle = view.findViewById<TextView>(R.id.tv_dialog_shortplay_subtitle)
                val tvBtn = view.findViewById<TextView>(R.id.tv_dialog_shortplay_btn)
                val llBtn = view.findViewById<LinearLayout>(R.id.ll_dialog_shortplay_btn)
                val ivClose = view.findViewById<ImageView>(R.id.iv_dialog_shortplay_close)
                val img_uri = material.img_uri
                // Non-empty img_uri means a full promotional image, possibly a GIF, where the
                // whole image is the jump target. Otherwise a card shows the cover bitmap with
                // title, tag and a button.
                if (!img_uri.isNullOrEmpty()) {
                    //整图
                    ivBgImg.setRound(Util.dipToPixel2(12))
                    ivBgImg.visibility = View.VISIBLE
                    llBgImg.visibility = View.GONE
                    if (bitmap != null) {
                        ivBgImg.setImageBitmap(bitmap)
                    } else if (gifDrawable != null) {
                        ivBgImg.setImageDrawable(gifDrawable)
                        if (gifDrawable is MovieDrawable) {
                            gifDrawable.start()
                        }
                    }

                    ivBgImg.setOnClickListener {
                        trackEvent(iTrackable, "click_window", material, true, "", info)
                        listener?.onJump(material)
                        dialog?.dismiss()
                    }
                } else {
                    ivBgImg.visibility = View.GONE
                    llBgImg.visibility = View.VISIBLE
                    // In the card layout only the bitmap is used. loadOperationResource loads
                    // cover_url as a static image in this case, so no GIF is expected here.
                    ivBgOps.setImageBitmap(bitmap)
                    ivBgOps.setRound(Util.dipToPixel2(12))
                    tvTitle.setText(material.short_play_name)
                    tvSubTitle.setText(material.short_play_tag)
                    // An empty or null button_text falls back to the built-in label, and that
                    // label is what the click event reports as content.
                    if (!TextUtils.isEmpty(material.button_text)) {
                        tvBtn.setText(material.button_text)
                    } else {
                        tvBtn.setText("立即观看")
                    }

                    llBtn.setOnClickListener {
                        trackEvent(
                            iTrackable,
                            "click_window",
                            material,
                            true,
                            tvBtn.getText().toString(),
                            info
                        )
                        listener?.onJump(material)
                        dialog?.dismiss()
                    }
                }
                ivClose.setOnClickListener {
                    trackEvent(iTrackable, "click_window", material, true, "关闭", info)
                    dialog?.dismiss()
                }
                val topActivity = ActivityStack.getInstance().getTopActivity()
                if (topActivity != null) {
                    val tempDialog = dialogMap[operationPos]
                    dialog = tempDialog
                    // The new views built above are dropped when this position's dialog is already
                    // visible.
                    if (tempDialog != null && tempDialog.isShowing) {
                        //已经在显示了
                        return
                    }
                    dialog = IDialog.newDialog(topActivity)
                        .setCanceledOnTouchOutside(false)
                        .setCancelable(false)
                        .setDimAmount(0.85f)
                        .setWindowWidth(Util.dipToPixel2(272))
                        .setWindowHeight(WindowManager.LayoutParams.WRAP_CONTENT)
                        .setContentView(view)
                        .setOnDialogListener(object : OnDialogListener {
                            override fun onShow(dialog: IDialog?) {
                                trackEvent(iTrackable, "pop_window", material, true, null, info)
                                listener?.onShow(material)
                            }

                            // Same bookkeeping as the other dialog: every dismissal counts as one
                            // showing and advances the rotation.
                            override fun onDismiss(dialog: IDialog?) {
                                refreshOperationPosInfo(operationPos)
                                listener?.onDismiss()
                            }
                        })
                        .setContentParams(object : OnContentParamsListener {
                            override fun getContentParams(): WindowManager.LayoutParams {
                                val params = WindowManager.LayoutParams()
                                params.alpha = 1.0f
                                return params
                            }
                        })
                        .build()
                    dialogMap[operationPos] = dialog
                    dialog?.show()
                }
            } catch (e: Throwable) {
            }
        }

        /**
         * Skips everything when offline. Otherwise it starts seven independent fetches, each in
         * its own IO coroutine, so results and listener notifications may arrive in any order.
         */
        override fun getAllOperationInfo() {
            if (!Util.isNetWorkAvailable(ContextUtils.getContext())) {
                return
            }
            LOG.D(TAG, "getAllOperationInfo")
            getOperationInfo(OperationConst.position.POP_THEATRE.value)
            getOperationInfo(OperationConst.position.POP_CLOSEDDESK.value)
            getOperationInfo(OperationConst.position.WIDGET_THEATRE.value)
            getOperationInfo(OperationConst.position.POP_EXSECPLAYER.value)
            getOperationInfo(OperationConst.position.ACTIVITY_THEATER_TOP.value)
            getOperationInfo(OperationConst.position.BUBBLE_WELFARE_MINE.value)
            getOperationInfo(OperationConst.position.GLOBAL_POP.value)//全局弹窗
        }

        /**
         * Refreshes only the global popup position, using the same offline guard.
         */
        override fun getGlobalOperationInfo() {
            if (!Util.isNetWorkAvailable(ContextUtils.getContext())) {
                return
            }
            LOG.D(TAG, "getGlobalOperationInfo")
            getOperationInfo(OperationConst.position.GLOBAL_POP.value)//全局弹窗
        }

        /**
         * Picks the material to show now without advancing the rotation, since that happens on
         * dismiss. It returns null for an unknown position, a null material list, a failed
         * validity check, an empty list (the modulo throws and is caught), or a single material
         * that matches the playing short play.
         */
        override fun getMaterialForOperationPos(
            operationPos: String,
            playID: String?,
            order: Int?
        ): Material? {
            val strategy = strategyMap[operationPos]
            if (strategy == null) {
                return null
            }
            try {
                val allMaterials = strategy.materials
                if (allMaterials == null) {
                    return null
                }
                // order is Int?, so this resolves to the overload that also checks the episode
                // range.
                if (isOperationPosValid(
                        strategy,
                        order
                    )
                ) {
                    // A negative stored index is treated as 0, and that 0 is written back below.
                    var currentIndex =
                        OperationKVStorage.getStrategyCurrentVisibleIndex(strategy.id)
                    if (currentIndex < 0) {
                        currentIndex = 0
                    }
                    val size = allMaterials.size
                    LOG.D(TAG, "id:${strategy.id} currentIndex:$currentIndex")
                    // With 3 materials and stored index 4, 4 % 3 picks material 1. If its
                    // short_play_id equals playID, the index becomes 5 and material 2 is returned
                    // instead.
                    val temp = allMaterials[currentIndex % size]
                    // short_play_id is turned into text before comparing, so a null id becomes the
                    // text null and only matches a playID with that same text.
                    if (playID != null && playID == temp.short_play_id.toString()) {
                        //如果当前短剧正在播放，且是同一个物料，则跳过，没有可用物料
                        if (size <= 1) {
                            return null
                        } else {
                            currentIndex++
                        }
                    }
                    // Saves the possibly skipped index, so a skip caused by the playing short play
                    // persists. The next dismiss then moves on from there.
                    OperationKVStorage.saveStrategyCurrentVisibleIndex(strategy.id, currentIndex)
                    val material = allMaterials[currentIndex % size]
                    LOG.D(TAG, "material:$material")
                    return material
                }
            } catch (_: Throwable) {
            }
            return null
        }

        /**
         * Returns the cached strategy as-is, or null until a fetch for this position has
         * succeeded.
         */
        override fun getStrategyForOperationPos(operationPos: String): Strategy? {
            return strategyMap[operationPos]
        }

        /**
         * Routes to the material's landing_url; the activity may be null.
         */
        override fun jumpToMaterial(activity: Activity?, material: Material) {
            Router.getInstance().startFragment(activity, material.landing_url, null)
        }

        /**
         * Returns the cached list itself, so changes a caller makes to it affect later material
         * picks.
         */
        override fun getMaterialsForOperationPos(operationPos: String): MutableList<Material>? {
            return strategyMap[operationPos]?.materials
        }

        /**
         * 获取下一个循环到的物料，不需要考虑在播短剧信息
         */
        override fun getNextMaterialForOperationPos(
            operationPos: String,
            extraInfo: MaterialExtraInfo?
        ): Material? {
            // Like getMaterialForOperationPos but ignores what is playing and skips the episode
            // check. It returns the material at the stored index and never advances it.
            val strategy = strategyMap[operationPos]
            if (strategy == null) {
                return null
            }
            try {
                val allMaterials = strategy.materials
                if (allMaterials == null) {
                    return null
                }

                // extraInfo is passed on, but the overload it reaches only checks count and close
                // interval.
                if (isOperationPosValid(
                        strategy,
                        extraInfo
                    )
                ) {
                    var currentIndex =
                        OperationKVStorage.getStrategyCurrentVisibleIndex(strategy.id)
                    if (currentIndex < 0) {
                        currentIndex = 0
                    }
                    val size = allMaterials.size
                    LOG.D(TAG, "id:${strategy.id} currentIndex:$currentIndex")
                    // Only effect is normalizing a negative stored index to 0. A non-negative
                    // index is written back unchanged.
                    OperationKVStorage.saveStrategyCurrentVisibleIndex(strategy.id, currentIndex)
                    return allMaterials[currentIndex % size]
                }
            } catch (_: Throwable) {
            }
            return null
        }

        /**
         * Fire-and-forget: returns at once and reports completion through the registered listeners
         * from an IO thread.
         */
        override fun getOperationInfo(operationPos: String) {
            scope.launch {
                val result = operationRepository.getOperationInfo(operationPos)
                result.onSuccess {
                    // Preloading is started before the strategy is published, so image requests
                    // are queued before getters can return its materials. A null result leaves any
                    // earlier cached strategy in place.
                    if (it != null) {
                        preloadMaterials(it)
                        strategyMap[operationPos] = it
                    }
                    // Listeners are notified on success and on failure alike, so a callback does
                    // not mean the cached strategy changed.
                    notifyListeners(operationPos)
                }.onFailure {
                    notifyListeners(operationPos)
                }
            }
        }

        /**
         * Iterates a snapshot of the copy-on-write list, so a listener may unregister itself
         * during the callback without breaking the loop.
         */
        private fun notifyListeners(operationPos: String) {
            for (listener in listeners) {
                listener.onOperationInfoUpdated(operationPos)
            }
        }

        /**
         * Warms the image caches in two passes: static covers and images through ZYImageLoader
         * first, then GIFs through Coil. Failures are swallowed so a bad URL never blocks
         * publishing the strategy.
         */
        private fun preloadMaterials(strategy: Strategy) {
            try {
                val materials = strategy.materials
                if (materials != null) {
                    for (material in materials) {
                        // GIF materials skip the first pass completely, including their cover_url,
                        // because they are warmed through Coil below.
                        if (material.img_type == "image/gif") {
                            continue
                        }
                        if (!TextUtils.isEmpty(material.cover_url)) {
                            ZYImageLoader.preloadImage(
                                ContextUtils.getContext(),
                                material.cover_url
                            )
                        }
                        if (!TextUtils.isEmpty(material.img_uri)) {
                            LOG.D(TAG, "preload:${material.img_uri}")
                            ZYImageLoader.preloadImage(
                                ContextUtils.getContext(),
                                material.img_uri,
                                RequestOptionsConfig.getRequestConfig()
                            )
                        }
                    }
                    // Loads GIFs through the same Coil helper that loadOperationResource uses for
                    // display, so the later request can use what was loaded here.
                    for (material in materials) {
                        if (material.img_type == "image/gif") {
                            loadGifByCoil(ContextUtils.getContext(), material.img_uri)
                        }
                    }
                }
            } catch (_: Throwable) {
            }
        }

        // 将策略当前展示的物料索引后移一位
        private fun refreshOperationPosIndex(strategyID: Int) {
            // 获取当前策略ID对应的物料可见索引
            val index = OperationKVStorage.getStrategyCurrentVisibleIndex(strategyID).also {
                LOG.D(
                    TAG,
                    "refreshOperationPosIndex $strategyID index:$it"
                )
            }
            // Only a stored index of 0 or more is advanced. For example, 2 becomes 3, which picks
            // material 0 of a three-item list next time, while a negative value stays as it is.
            if (index < 0) {
                // 如果索引值小于0，则不处理
            } else {
                // 如果索引值大于等于0，则增加索引值
                OperationKVStorage.saveStrategyCurrentVisibleIndex(strategyID, index + 1)
            }
        }

        /**
         * Fire-and-forget report on the IO scope, and its result is not checked.
         */
        private fun reportAllMaterialHasShow(operationPos: String, strategyID: Int) {
            scope.launch {
                operationRepository.reportAllMaterialHasShow(
                    operationPos,
                    strategyID
                )
            }
        }

        /**
         * Only a visible dialog is dismissed. Because it goes through the same dialog object, the
         * dismiss listener updates the position's counters as a normal close would.
         */
        override fun hideOperationDialog(operationPos: String) {
            val dialog = dialogMap[operationPos]
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        }

        /**
         * Clears only the tracker reference. Dialogs, cached strategies and listeners stay in
         * place.
         */
        override fun onDestroy() {
            iTrackable = null
        }

        /**
         * Runs on every dialog dismissal and may also be called from outside. With no cached
         * strategy for the position, it changes nothing.
         */
        override fun refreshOperationPosInfo(operationPos: String) {
            val strategy = strategyMap[operationPos]
            if (strategy == null) {
                return
            }
            //刷新物料的进度
            refreshOperationPosIndex(strategy.id)
            //保存本次关闭的时间
            OperationKVStorage.saveStrategyCloseTime(strategy.id)
            // With limit_num 3 and a stored count of 2, the new count 3 is saved, the next
            // validity check fails, and the branch below sends the shown-all report.
            val visibleCount = OperationKVStorage.getStrategyVisibleCount(strategy)
            val newVisibleCount = visibleCount + 1
            //保存本次已弹出次数
            OperationKVStorage.saveStrategyVisibleCount(
                strategy,
                newVisibleCount
            )
            // A limit of 0 or less means unlimited and never reports. Reaching the limit reports
            // once per strategy per process, because of the in-memory flag.
            if (strategy.limit_num > 0 && newVisibleCount >= strategy.limit_num && strategyShowAllMaterialHasReport[strategy.id] != true) {
                //如果当前的素材已经全部展示完毕，那么上报一个数据
                strategyShowAllMaterialHasReport[strategy.id] = true
                reportAllMaterialHasShow(operationPos, strategy.id)
            }
        }

        /**
         * 注册监听器，如果监听器不存在于列表中，则将其添加。
         */
        override fun registerListener(listener: OperationInfoListener) {
            // 检查监听器是否已经存在于列表中
            if (!listeners.contains(listener)) {
                // 如果不存在，则添加到列表中
                listeners.add(listener)
            }
        }

        /**
         * Returns true once the image load has started, not when a dialog appears. The dialog, or
         * listener.onFail, comes later through the load callbacks. It returns false when offline,
         * when no material qualifies, when context is null, or on an exception.
         */
        override fun showOperationDialog(
            context: Context?,
            operationPos: String,
            iTrackable: ITrackable,
            info: PlayInfo?,
            listener: OnOperationEventListener?
        ): Boolean {
            try {
                // This network check runs first, so an offline call neither reads nor saves the
                // rotation index.
                if (!Util.isNetWorkAvailable(context)) { // 检查网络是否可用
                    // 如果网络不可用，则返回false
                    return false
                }
                LOG.D(TAG, "showOperationDialog operationPos:$operationPos")

                // 获取操作对话框的素材
                val material = getMaterialForOperationPos(
                    operationPos,
                    info?.playID,
                    info?.order
                )
                // isShortPlay below is nullable: null for a missing short_play_id, false for an
                // empty one, and only true when it is non-empty.
                if (material != null) { // 如果素材不为空
                    LOG.D(TAG, "material:$material")

                    // 判断素材是否为短剧
                    val isShortPlay = material.short_play_id?.let { it.length > 0 }

                    // A null context skips loading and falls through to the code after this block.
                    if (context != null) {
                        // 短剧弹窗已存在但未附着到窗口时，先关闭旧弹窗
                        if (isShortPlay == true) {
                            val dialog = dialogMap[operationPos]
                            if (dialog != null) {
                                val window = dialog.window
                                // A short-play dialog still stored for this position whose window
                                // is missing, or whose decor view is no longer attached, is
                                // dismissed before the new load. Any error from that dismiss is
                                // ignored.
                                if (window == null || (window.decorView != null && !window.decorView!!.isAttachedToWindow)) {
                                    //避免空探测崩溃
                                    try {
                                        dialog.dismiss()
                                    } catch (e: Throwable) {

                                    }
                                }
                            }
                        }
                        // 加载图标或者gif图
                        return loadOperationResource(
                            context, material, operationPos,
                            object : OperationResourceInfoListener {
                                // Reached on a loader error or on the timeout. When it comes from
                                // the timer, it runs on an IO thread.
                                override fun onFail() {
                                    LOG.E(TAG, "showOperationDialog onFail")
                                    listener?.onFail()
                                }

                                override fun onSuccess(bitmap: Bitmap?, gifDrawable: Drawable?) {
                                    // A successful load with no image counts as a failure, so no
                                    // empty dialog is built.
                                    if (bitmap == null && gifDrawable == null) {
                                        listener?.onFail()
                                        return
                                    }
                                    // The dialog type follows the material: a non-empty
                                    // short_play_id gets the short-play layout, and anything else
                                    // gets the plain image dialog.
                                    if (isShortPlay == true) {
                                        //短剧，用短剧弹窗
                                        initDialogForShortPlay(
                                            context,
                                            operationPos,
                                            material,
                                            iTrackable,
                                            bitmap,
                                            gifDrawable,
                                            info,
                                            listener
                                        )
                                    } else {
                                        //运营，用运营弹窗
                                        initDialogForActivity(
                                            context,
                                            operationPos,
                                            material,
                                            iTrackable,
                                            bitmap,
                                            gifDrawable,
                                            info,
                                            listener
                                        )
                                    }
                                }
                            })
                    }
                    // Reached only when context is null. It clears img_uri on this material
                    // object, then the method goes on to return false.
                    material.img_uri = null
                } else {
                    return false // 返回false
                }
            } catch (_: Throwable) {
            }
            // Also the result of any exception thrown above.
            return false // 返回false
        }

        /**
         * 加载图标或者gif图
         */
        private fun loadOperationResource(
            context: Context,
            material: Material,
            operationPos: String,
            listener: OperationResourceInfoListener?
        ): Boolean {
            // Chooses one URL and decides between a GIF load and a bitmap load. It starts a
            // timeout job and returns true right away, and the outcome arrives through the
            // listener. It returns false only if setting up the load throws.
            try {
                val isShortPlay = material.short_play_id?.let { it.length > 0 } == true
                var isGif = false
                var imageUrl = ""
                // Short-play materials without img_uri load cover_url as a static image. Those
                // with img_uri, like plain materials, load img_uri and treat it as a GIF only when
                // img_type is exactly image/gif.
                if (isShortPlay) {
                    if (material.img_uri.isNullOrEmpty()) {
                        //小图，使用封面
                        isGif = false
                        imageUrl = material.cover_url.orEmpty()
                    } else {
                        //大图，可能是gif图
                        isGif = (material.img_type.orEmpty()) == ("image/gif")
                        imageUrl = material.img_uri.orEmpty()
                    }
                } else {
                    //运营弹窗
                    isGif = (material.img_type.orEmpty()) == ("image/gif")
                    imageUrl = material.img_uri.orEmpty()
                }
                val requestConfig = RequestOptionsConfig.getRequestConfig()
                var hasGetDrawable = false
                LOG.D(TAG, "isGif:$isGif" + " imageUrl:$imageUrl")
                // POP_THEATRE waits 1200 ms and every other position waits 600 ms.
                val timeout = if (operationPos == OperationConst.position.POP_THEATRE.value) {
                    //弹窗，再延时的时长翻倍
                    MAX_LOADING_TIME_OUT * 2
                } else {
                    //正常的时长
                    MAX_LOADING_TIME_OUT
                }
                // If neither loader callback has set hasGetDrawable when the delay ends, the
                // listener gets onFail. A result that comes later is still passed on by the
                // callbacks below, so the listener can get onFail and then onSuccess.
                val timerJob = scope.launch {
                    // 等待超时时长
                    delay(timeout)
                    // 如果资源加载完毕，则不执行
                    if (timeout <= 0 || hasGetDrawable) return@launch
                    // 如果资源加载没有完毕，则执行
                    listener?.onFail()
                }
                // Each loader callback sets the flag and cancels the timer before notifying, so a
                // result in time produces exactly one listener call.
                if (isGif) {
                    loadGifByCoil(context, imageUrl, object : Target {
                        override fun onSuccess(drawable: Drawable) {
                            hasGetDrawable = true
                            timerJob.cancel()
                            listener?.onSuccess(null, drawable)
                        }

                        override fun onError(error: Drawable?) {
                            hasGetDrawable = true
                            timerJob.cancel()
                            listener?.onFail()
                        }
                    })
                } else {
                    ZYImageLoader.getBitmapAsync(context, imageUrl, object : OnBitmapListener {
                        override fun onSuccess(bitmap: Bitmap?) {
                            // 关闭计时器，避免缺图时误触发
                            hasGetDrawable = true
                            timerJob.cancel()
                            listener?.onSuccess(bitmap, null)
                        }

                        override fun onFail(reason: String?) {
                            // 关闭计时器，避免缺图时误触发
                            hasGetDrawable = true
                            timerJob.cancel()
                            listener?.onFail()
                        }
                    }, requestConfig)
                }
                // True here only means the request was issued; an empty URL still goes to the
                // loader.
                return true
            } catch (_: Throwable) {
            }
            return false
        }

        /**
         * 判断运营位的合法性：次数限制、关闭间隔以及剧集范围
         */
        private fun isOperationPosValid(strategy: Strategy, order: Int?): Boolean {
            //当前已弹出的次数
            val currentCount = OperationKVStorage.getStrategyVisibleCount(strategy)
            //上次关闭的时间
            val lastCloseTime = OperationKVStorage.getStrategyCloseTime(strategy.id)
            // Interval rule: for example, with time_interval 60000, a close 30000 ms ago fails and
            // one 90000 ms ago passes. A position never closed is compared against whatever close
            // time OperationKVStorage returns for it.
            val currentTime = System.currentTimeMillis()
            // limit_num of 0 or less disables the count limit. Otherwise a count of 2 passes a
            // limit of 3 and a count of 3 fails.
            val isCountValid = if (strategy.limit_num > 0) {
                currentCount < strategy.limit_num
            } else {
                // 无次数限制
                true
            }
            val timeDiff = (currentTime - lastCloseTime)
            val isCloseTimeValid = timeDiff > strategy.time_interval
            // Without an episode order only count and interval apply, the same as the other
            // overload.
            if (order == null) {
                LOG.D(
                    TAG,
                    "isCountValid:${isCountValid} isCloseTimeValid:$isCloseTimeValid"
                )
                return isCountValid && isCloseTimeValid
            } else {
                // Inclusive range: with start 5 and end 10, orders 5 and 10 pass while 4 and 11
                // fail.
                val isOrderValid =
                    order >= strategy.enable_start_episode && order <= strategy.enable_end_episode
                LOG.D(
                    TAG,
                    "isCountValid:${isCountValid} isCloseTimeValid:$isCloseTimeValid isOrderValid:$isOrderValid"
                )
                return isCountValid && isCloseTimeValid && isOrderValid
            }
        }

        /**
         * 判断运营位的合法性：次数限制与关闭间隔
         */
        private fun isOperationPosValid(strategy: Strategy, extraInfo: MaterialExtraInfo? = null): Boolean {
            //当前已弹出的次数
            val currentCount = OperationKVStorage.getStrategyVisibleCount(strategy)
            //上次关闭的时间
            val lastCloseTime = OperationKVStorage.getStrategyCloseTime(strategy.id)
            val currentTime = System.currentTimeMillis()
            val isCountValid = if (strategy.limit_num > 0) {
                currentCount < strategy.limit_num
            } else {
                // 无次数限制
                true
            }
            val timeDiff = (currentTime - lastCloseTime)
            val isCloseTimeValid = timeDiff > strategy.time_interval
            LOG.D(
                TAG,
                "strategy id:${strategy.id} isCountValid:${isCountValid} isCloseTimeValid:$isCloseTimeValid"
            )
            // Same count and interval rules as the overload above, with no episode check;
            // extraInfo is not read.
            return isCountValid && isCloseTimeValid
        }

        /**
         * 弹窗点击埋点
         */
        private fun trackEvent(
            iTrackable: ITrackable,
            event: String,
            material: Material,
            isShortPlay: Boolean,
            zoneName: String?,
            info: PlayInfo?
        ) {
            // Builds the tracking payload. The short-play window and the plain window put the
            // currently playing show under different keys.
            val param = JSONObject()
            putIfAbsent(param, "window_name", if (isShortPlay) "推剧弹窗" else "运营弹窗")
            putIfAbsent(param, "window_id", material.id.toString())
            putIfAbsent(param, "resource_id", material.strategy_id.toString())
            putIfAbsent(param, "resource_name", material.strategy_resource_name ?: "")
            // The landing link is reported only for the plain window and only when landing_url is
            // non-empty.
            if ((material.landing_url
                    ?: "").isNotEmpty() && !isShortPlay
            ) {
                putIfAbsent(param, "link", material.landing_url ?: "")
            }
            putIfAbsent(param, "position", material.strategy_scene_name ?: "")
            putIfAbsent(param, "material_id", material.id.toString())
            if (zoneName != null) {
                putIfAbsent(param, "content", zoneName)
            }
            // For short-play popups the promoted show fills duanju_id and duanju_name, so the
            // currently playing show moves to the main_-prefixed keys.
            if (isShortPlay) {
                putIfAbsent(param, "duanju_id", material.short_play_id)
                putIfAbsent(param, "duanju_name", material.short_play_name)
                if (info != null) {
                    //弹出可能有两条剧
                    putIfAbsent(param, "main_duanju_id", info.playID) //当前播放的短剧id
                    putIfAbsent(param, "main_duanju_name", info.playName) //当前播放的短剧名字
                    putIfAbsent(param, "main_juji_id", info.episodeID) //当前播放的剧集id
                    putIfAbsent(param, "main_juji_name", info.episodeName) //当前播放的剧集名字
                }
            } else {
                // For plain popups no show is promoted, so the currently playing show takes the
                // unprefixed keys.
                if (info != null) {
                    //弹出可能有两条剧
                    putIfAbsent(param, "duanju_id", info.playID) //当前播放的短剧id
                    putIfAbsent(param, "duanju_name", info.playName) //当前播放的短剧名字
                    putIfAbsent(param, "juji_id", info.episodeID) //当前播放的剧集id
                    putIfAbsent(param, "juji_name", info.episodeName) //当前播放的剧集名字
                }
            }
            // Sends the event through the tracker given by the dialog, whatever the iTrackable
            // field holds at that moment.
            iTrackable.doTrackEvent(event, param)
        }
        /**
         * 取消注册监听器，如果监听器存在于列表中，则将其移除。
         */
        override fun unregisterListener(listener: OperationInfoListener) {
            // Removing a listener that was never registered has no effect.
            listeners.remove(listener)
        }
    }

    /**
     * The single shared implementation; every override below forwards to it without adding logic.
     */
    private val delegate = OperationProviderImpl

    override fun getAllOperationInfo() {
        delegate.getAllOperationInfo()
    }

    override fun getGlobalOperationInfo() {
        delegate.getGlobalOperationInfo()
    }

    override fun getMaterialForOperationPos(
        operationPos: String,
        playID: String?,
        order: Int?
    ): Material? {
        return delegate.getMaterialForOperationPos(operationPos, playID, order)
    }

    override fun getMaterialsForOperationPos(operationPos: String): MutableList<Material>? {
        return delegate.getMaterialsForOperationPos(operationPos)
    }

    override fun getNextMaterialForOperationPos(
        operationPos: String,
        extraInfo: MaterialExtraInfo?
    ): Material? {
        return delegate.getNextMaterialForOperationPos(operationPos, extraInfo)
    }

    override fun getOperationInfo(operationPos: String) {
        delegate.getOperationInfo(operationPos)
    }

    override fun getStrategyForOperationPos(operationPos: String): Strategy? {
        return delegate.getStrategyForOperationPos(operationPos)
    }

    override fun jumpToMaterial(activity: Activity?, material: Material) {
        delegate.jumpToMaterial(activity, material)
    }

    override fun hideOperationDialog(operationPos: String) {
        delegate.hideOperationDialog(operationPos)
    }

    override fun onDestroy() {
        delegate.onDestroy()
    }

    override fun refreshOperationPosInfo(operationPos: String) {
        delegate.refreshOperationPosInfo(operationPos)
    }

    override fun registerListener(listener: OperationInfoListener) {
        delegate.registerListener(listener)
    }

    override fun showOperationDialog(
        context: Context?,
        operationPos: String,
        iTrackable: ITrackable,
        info: PlayInfo?,
        listener: OnOperationEventListener?
    ): Boolean {
        // Passes the result through unchanged, so true still only means the image load has
        // started.
        return delegate.showOperationDialog(context, operationPos, iTrackable, info, listener)
    }

    override fun unregisterListener(listener: OperationInfoListener) {
        delegate.unregisterListener(listener)
    }
}
