package com.torbedor.shortplay.feed.impl.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeDataSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogVM
import com.torbedor.shortplay.feed.api.KocPayTechTrace
import com.torbedor.shortplay.feed.impl.player.bean.OrderBean
import com.torbedor.shortplay.feed.impl.viewmodel.repository.FeedRepository
import com.torbedor.utils.LOG
import com.torbedor.utils.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EpisodesDetailsFeedViewModel(
    application: Application,
    val reportControl: EpisodesDetailsDataControl,
) : AbsFeedViewModel(application),
    ShortVideoSelectionDialogVM,
    EpisodeDataSource<VodItem> {
    override val feedRepository: FeedRepository = FeedRepository(SERIES_MEDIA_ID, StartType.PLAY_BARGE)
    var isPageOnResume = false
    var isPaySuccess: Boolean? = null
    var payFailReason: String? = null
    var payFailCode: String? = null
    var paySuccess: (() -> Unit)? = null
    private var orderBean: OrderBean? = null
    var pollingOrderStatusJob: Job? = null

    // Polls the order status up to five times, once a second, while the page is resumed.
    fun startPollingOrderStatus() {
        // Cancelling first keeps at most one polling loop alive when this is called again.
        pollingOrderStatusJob?.cancel()
        // The order is captured once, so the whole loop checks that order; with no order nothing
        // new starts, though any earlier loop is still cancelled.
        val tempOrderBean = orderBean ?: return
        pollingOrderStatusJob =
            viewModelScope.launch(Dispatchers.IO) {
                for (count in 0 until 5) {
                    // A loop pass while the page is paused still uses up an attempt and its
                    // one-second wait.
                    if (isPageOnResume) {
                        if (isPaySuccess == true) {
                            val status =
                                feedRepository.checkOrderStatus(tempOrderBean)
                            LOG.D(
                                "EpisodesDetailsFeedViewModel",
                                "startPollingOrderStatus orderId=${tempOrderBean.order_id} status=$status",
                            )
                            // Any status other than success == 1, including a null result, just
                            // waits for the next pass.
                            if (status?.success == 1) {
                                // This runs on the IO dispatcher, so the callback is invoked off
                                // the main thread.
                                paySuccess?.invoke()
                                resetPayFlag(this)
                            }
                        } else if (isPaySuccess == false) {
                            ToastUtil.centerShow("支付失败：$payFailReason")
                            KocPayTechTrace(
                                payFailCode.orEmpty(),
                                payFailReason.orEmpty(),
                            ).report()
                            resetPayFlag(this)
                        }
                        // The fifth pass resets the flags only if the page is resumed at that
                        // moment.
                        if (count == 4) {
                            resetPayFlag(this)
                        }
                    }
                    delay(1000)
                    LOG.D("EpisodesDetailsFeedViewModel", "startPollingOrderStatus count=$count")
                }
            }
    }
}
