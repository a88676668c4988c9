/*
 * Shows a purchase dialog, inside a transparent, animation-free activity, to users who have
 * unsubscribed. A second retention dialog can follow. `startShowDialog` checks the pay bean and
 * the companion `isShowing` flag before it starts the activity. `onCreate` then reads the bean
 * back from the intent, shows `UnsubscribeUserDialogFragment` and wires its callbacks to tracking,
 * to payment through `UnsubscribeUserDialogViewModel`, and to the retention dialog. The companion
 * state, `isShowing` and `currentShowVideoData`, is shared by every instance: the flag is set
 * after a launch and cleared on finish or destroy, and the video data only feeds the tracking
 * parameters.
 */
package com.torbedor.shortplay.feed.impl.player.ui.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.app.track.IViewTrack
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.base.bean.quickClickIntercept
import com.torbedor.modulep.proxy.ThemedActivity
import com.torbedor.shortplay.feed.api.bean.UnsubscribeUserPayBean
import com.torbedor.shortplay.feed.impl.player.data.CheckOutKVStorage
import com.torbedor.shortplay.feed.impl.player.ui.dialog.UnsubscribeUserDialogFragment
import com.torbedor.shortplay.feed.impl.player.ui.dialog.UnsubscribeUserRetentionDialogFragment
import com.torbedor.shortplay.feed.impl.player.ui.vm.UnsubscribeUserDialogViewModel
import com.torbedor.shortplay.operation.api.IOperationProvider
import com.torbedor.shortplay.operation.api.OperationConst
import com.torbedor.utils.LOG
import org.json.JSONObject

/**
 * It must be launched through `startShowDialog`; a launch without a pay bean in the intent
 * finishes at once.
 */
class UnsubscribeUserDialogActivity : ThemedActivity() {
    companion object {
        const val EXTRA_PAY_BEAN = "extra_pay_bean"

        const val TAG = "UnsubscribeUserDialogActivity"

        /**
         * There are three guards, checked in order: a null or empty `cashier_id`, a missing or
         * empty `item_list`, and a dialog already on screen. Each one logs and returns without
         * starting anything. Any exception from building or starting the intent is swallowed by
         * `runCatching`, and `isShowing` then stays false.
         */
        fun startShowDialog(context: Context, payBean: UnsubscribeUserPayBean) {
            if (payBean.cashier_id.isNullOrEmpty()) {
                LOG.D(TAG, "退订升级弹窗cashier_id为空，不再展示")
                return
            }
            if (payBean.checkout_counter?.item_list.isNullOrEmpty()) {
                LOG.D(TAG, "退订升级弹窗item_list为空，不再展示")
                return
            }
            if (isShowing){
                LOG.D(TAG, "退订升级弹窗已展示，不再重复展示")
                return
            }
            runCatching {
                val intent = Intent(context,UnsubscribeUserDialogActivity::class.java)
                intent.putExtra(EXTRA_PAY_BEAN,payBean)
                // `FLAG_ACTIVITY_NEW_TASK` lets `startActivity` work when `context` is not an
                // Activity, such as an application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                context.startActivity(intent)
                // This is set only after `startActivity` returns, so a failed start leaves the
                // next call free to try again.
                isShowing = true
            }
        }

        /**
         * This is process-wide rather than per instance, so it guards against a second launch from
         * anywhere. `finish`, `onDestroy` and the close callbacks reset it.
         */
        var isShowing = false

        /**
         * This is read only when building tracking parameters. Anything that is not an
         * `ExternalVideoModel`, or null, adds no video fields.
         */
        var currentShowVideoData: VodItem? = null
    }

    lateinit var unsubscribeUserDialogFragment:UnsubscribeUserDialogFragment
    lateinit var unsubscribeUserRetentionDialogFragment:UnsubscribeUserRetentionDialogFragment

    override fun createViewTrack(view: View): IViewTrack {
        return super.createViewTrack(view)
    }

    override fun getThemeName(): String?{
        return "Theme.AppCompat.Light.NoActionBar_TRANSPORT"
    }

    internal val viewModel: UnsubscribeUserDialogViewModel by viewModels()

    /**
     * `overridePendingTransition(0, 0)` suppresses the closing animation, matching
     * `FLAG_ACTIVITY_NO_ANIMATION` on launch.
     */
    override fun finish() {
        super.finish()
        isShowing = false
        overridePendingTransition(0,0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only on API level 26 is the orientation left unspecified; every other level is locked to
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }

        // A missing extra, or one of another type, makes the cast yield null, and the activity
        // closes before any UI is built.
        val bean = intent.getSerializableExtra(EXTRA_PAY_BEAN) as? UnsubscribeUserPayBean
        if (bean == null) {
            finish()
            return
        }

        ImmersionBar.with(this)
            .statusBarColorInt(Color.TRANSPARENT)
            .statusBarDarkFont(false)
            .fullScreen(false)
            .init()

        runCatching {
            // A dialog the system re-created with this activity is taken up again, callbacks and
            // all, rather than shown a second time.
            unsubscribeUserDialogFragment = (supportFragmentManager.findFragmentByTag("UnsubscribeUserDialogFragment")
                    as? UnsubscribeUserDialogFragment ?: UnsubscribeUserDialogFragment.newInstance(bean)).apply {
                // Each display adds one to the stored show count, so a stored 2 becomes 3, then
                // sends a `pop_window` event.
                onShow = {
                    CheckOutKVStorage.saveUnsubscribeUserPayDialogShowTimes(
                        CheckOutKVStorage.getUnsubscribeUserPayDialogShowTimes() + 1
                    )

                    val viewTrack = this.mViewTrack
                    val params = JSONObject()
                    params.putVideoModelIfAbsent(
                        currentShowVideoData as? ExternalVideoModel
                    )
                    params.putIfAbsent("resource_id", unsubscribeUserPayBean.resourceId)
                    params.putIfAbsent("material_id", unsubscribeUserPayBean.materialId)
                    params.putIfAbsent("window_name", "退订升级弹窗1")
                    doTrackEvent(viewTrack, "pop_window", params)
                }
                // `show_retention_popup` must be exactly true; null or false ends the flow here.
                // The first dialog's `remainingSeconds` is passed on so the retention dialog
                // starts from the same value.
                onClose = {
                    val viewTrack = this.mViewTrack
                    val params = JSONObject()
                    params.putVideoModelIfAbsent(
                        currentShowVideoData as? ExternalVideoModel
                    )
                    params.putIfAbsent("window_name", "退订升级弹窗1")
                    params.putIfAbsent("resource_id", unsubscribeUserPayBean.resourceId)
                    params.putIfAbsent("material_id", unsubscribeUserPayBean.materialId)
                    params.putIfAbsent("content", "关闭")
                    doTrackEvent(viewTrack, "click_window", params)
                    if (bean.show_retention_popup == true) {
                        checkAndShowUnsubscribeUserPayRetentionDialog(bean, remainingSeconds)
                    } else {
                        isShowing = false
                        finish()
                    }
                }
                // The first entry of `item_list` is paid for, or null if the list is empty. With a
                // `materialId` of null, the scene string ends in `Repurchasewindow_` with nothing
                // after it.
                onPayClick = { content ->
                    quickClickIntercept {
                        val viewTrack = this.mViewTrack
                        val params = JSONObject()
                        params.putVideoModelIfAbsent(
                            currentShowVideoData as? ExternalVideoModel
                        )
                        params.putIfAbsent("window_name", "退订升级弹窗1")
                        params.putIfAbsent("resource_id", unsubscribeUserPayBean.resourceId)
                        params.putIfAbsent("material_id", unsubscribeUserPayBean.materialId)
                        params.putIfAbsent("content", content)
                        doTrackEvent(viewTrack, "click_window", params)
                        viewModel.handleOrderAndPay(
                            unsubscribeUserPayBean.checkout_counter?.item_list?.firstOrNull(),
                            "LifeManagement_repurchase_Repurchasewindow_${unsubscribeUserPayBean.materialId ?: ""}",
                            unsubscribeUserPayBean.cashier_id
                        ) {
                            // This runs as the completion callback of `handleOrderAndPay`, so the
                            // dialog and activity close only when the view model calls back.
                            unsubscribeUserDialogFragment.safeDismiss()
                            finish()
                        }
                    }
                }
                // The `GLOBAL_POP` operation position is refreshed only if an `IOperationProvider`
                // instance exists.
                onDismiss = {
                    IOperationProvider.insOrNull()?.refreshOperationPosInfo(OperationConst.position.GLOBAL_POP.value)
                }
            }
            // A fragment recovered by tag is already added, and showing it again would add it a
            // second time.
            if (!unsubscribeUserDialogFragment.isAdded) {
                unsubscribeUserDialogFragment.show(supportFragmentManager, "UnsubscribeUserDialogFragment")
            }
        }.onFailure {
            LOG.E("EpisodesDetailsFeedFragment", "showUnsubscribeUserPayDialog error:${it.message}")
            finish()
        }
    }

    /**
     * It builds a fresh retention dialog each time rather than looking one up by tag. Its
     * callbacks mirror the first dialog's tracking with a different `window_name`, and closing,
     * dismissing or completing payment finishes the activity. On failure it only logs.
     */
    private fun checkAndShowUnsubscribeUserPayRetentionDialog(unsubscribeUserPayBean: UnsubscribeUserPayBean, remainingSeconds: Int) {
        runCatching {
            unsubscribeUserRetentionDialogFragment = UnsubscribeUserRetentionDialogFragment.newInstance(unsubscribeUserPayBean).apply {
                // The countdown value from the first dialog is carried over here.
                this.remainingSeconds = remainingSeconds
                onShow = {
                    val viewTrack = this.mViewTrack
                    val params = JSONObject()
                    params.putVideoModelIfAbsent(
                        (currentShowVideoData as? ExternalVideoModel)
                    )
                    params.putIfAbsent("resource_id", unsubscribeUserPayBean.resourceId)
                    params.putIfAbsent("material_id", unsubscribeUserPayBean.materialId)
                    params.putIfAbsent("window_name", "退订升级弹窗挽留弹窗1")
                    doTrackEvent(viewTrack, "pop_window", params)
                }
                // This resets `isShowing` before `finish`, which resets it again.
                onClose = {
                    val viewTrack = this.mViewTrack
                    val params = JSONObject()
                    params.putVideoModelIfAbsent(
                        (currentShowVideoData as? ExternalVideoModel)
                    )
                    params.putIfAbsent("window_name", "退订升级弹窗挽留弹窗1")
                    params.putIfAbsent("resource_id", unsubscribeUserPayBean.resourceId)
                    params.putIfAbsent("material_id", unsubscribeUserPayBean.materialId)
                    params.putIfAbsent("content", "关闭")
                    doTrackEvent(viewTrack, "click_window", params)

                    isShowing = false
                    finish()
                }
                // Unlike the first dialog's pay click, this one is not wrapped in
                // `quickClickIntercept`.
                onPayClick = { content ->
                    val viewTrack = this.mViewTrack
                    val params = JSONObject()
                    params.putVideoModelIfAbsent(
                        (currentShowVideoData as? ExternalVideoModel)
                    )
                    params.putIfAbsent("window_name", "退订升级弹窗挽留弹窗1")
                    params.putIfAbsent("resource_id", unsubscribeUserPayBean.resourceId)
                    params.putIfAbsent("material_id", unsubscribeUserPayBean.materialId)
                    params.putIfAbsent("content", content)
                    doTrackEvent(viewTrack, "click_window", params)
                    
                    viewModel.handleOrderAndPay(
                        unsubscribeUserPayBean.checkout_counter?.item_list?.firstOrNull(),
                        "LifeManagement_repurchase_Repurchasewindow_${unsubscribeUserPayBean.materialId ?: ""}",
                        unsubscribeUserPayBean.cashier_id
                    ) {
                        // This is the payment completion callback, the same as the first dialog's:
                        // dismiss, then finish.
                        unsubscribeUserRetentionDialogFragment.safeDismiss()
                        finish()
                    }
                }
                // Any dismissal of the retention dialog ends the activity, since no other dialog
                // remains.
                onDismiss = {
                    finish()
                }    
            }

            // This dialog is shown under its own tag, separate from the first dialog's tag.
            unsubscribeUserRetentionDialogFragment.show(supportFragmentManager, "UnsubscribeUserRetentionDialogFragment")
        }.onFailure {
            LOG.E("EpisodesDetailsFeedFragment", "showUnsubscribeUserPayRetentionDialog error:${it.message}")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        isShowing = false
    }

    /**
     * Pause and resume are forwarded so the view model can track the activity's visibility.
     */
    override fun onPause() {
        super.onPause()
        viewModel.onPause()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    /**
     * This adds the series id and name and the episode id and name from `data` to the tracking
     * params through `putIfAbsent`. A null `data` leaves the object unchanged.
     */
    protected fun JSONObject.putVideoModelIfAbsent(data: ExternalVideoModel?) {
        data ?: return
        this.putIfAbsent("duanju_id", data.collectionInfo?.playId)
        this.putIfAbsent("duanju_name", data.collectionInfo?.playName)
        // `juJiId` is turned into a string before it is stored.
        this.putIfAbsent("juji_id", data.juJiId.toString())
        this.putIfAbsent("juji_name", data.episodesJuJiName)
    }
}
