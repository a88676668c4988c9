package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.content.Context
import androidx.lifecycle.Lifecycle
import com.torbedor.app.account.api.account
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.incentive.redpackage.floatView.FloatManagerProxy
import com.torbedor.shortplay.ad.api.IAdProvider
import com.torbedor.shortplay.feed.impl.viewmodel.AbsFeedViewModel
import com.torbedor.utils.LOG
import com.torbedor.utils.ToastUtil
import java.lang.reflect.ParameterizedType

/**
 * A feed page with the red-packet float over it and ads: the float is shown again when the page asks,
 * and pages that may show interstitials have one loaded once the ad tasks are known.
 */
abstract class BaseRedPackAndAdFragment<VM : AbsFeedViewModel> : BaseFeedFragment<VM>() {

    /** The page's view model class: the first type argument. */
    @Suppress("UNCHECKED_CAST")
    open fun vmClazz(): Class<VM> =
        (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>

    /** Whether the page sets up its bottom banner only after its first data. */
    open fun isDelayInitBottomBanner(): Boolean = false

    override fun onUnBindPlayer(currentShowVideoData: VideoModel?) {}

    /** Shows the red-packet float of the page's activity. */
    fun showFloat() {
        activity?.let { FloatManagerProxy.show(it) }
    }

    /** Shows the red-packet float again when the page comes back (it may have been hidden meanwhile). */
    fun refreshOperationFloatViewAndShow() {
        if (isResume()) showFloat()
    }

    /** On the main thread, after the ad tasks are known: loads the interstitial for a page that may show one (a VIP's page shows none). */
    open fun requestAdInfoOnMain() {
        if (isDestroyed() || !getCanShowInterstitialAd() || account().isVip) return
        val activity = activity ?: return
        IAdProvider.insOrNull()?.getAdPosManager(activity, "ad_type_interstitial")?.loadAd(activity, null)
    }

    fun zyToast(context: Context?, msg: String) {
        if (context != null) ToastUtil.centerShow(msg)
    }

    fun isDestroyed(): Boolean = !isAdded || lifecycle.currentState == Lifecycle.State.DESTROYED

    /** Opens the page's report sheet. */
    val reportVideoManager: ReportVideoManager? = ReportVideoManager()

    /** The red pack's state when the page's video ended ([VIDEO_END_STATUS]), with the red pack it concerns. */
    open fun handleEndStatus(redPack: Any?) {
        LOG.D(TAG, "handleEndStatus $redPack")
    }

    /** The red pack's state when the page's video started again ([VIDEO_RESTART_STATUS]). */
    open fun handleRestartStatus() {
        LOG.D(TAG, "handleRestartStatus")
    }

    /** The red pack's timer completed: [redPack] may be opened. */
    open fun openRedPack(redPack: Any) {
        LOG.D(TAG, "openRedPack $redPack")
    }

    companion object {
        private const val TAG = "BaseRedPackAndAdFragment"

        /** Red-pack status: the page's video ended. */
        const val VIDEO_END_STATUS = 1

        /** Red-pack status: the page's video started again. */
        const val VIDEO_RESTART_STATUS = 2
    }
}

/** The state of a page's red-pack timer. */
enum class RedPackTimerState {
    IDLE,
    COMPLETE,
}
