package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.torbedor.app.vod.scene.ui.video.scene.ListDiffCallbackFactory
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.api.bean.AmountModeBean
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesItemPlaceholderData
import com.torbedor.shortplay.feed.impl.player.bean.KOCDialogCancelEvent
import com.torbedor.shortplay.feed.impl.player.ui.dialog.KocDialog

/** The episode pager compares items by play and order (EpisodesItemDiffCallback). */
fun episodesListDiffCallbackFactory(): ListDiffCallbackFactory =
    ListDiffCallbackFactory { old, new -> EpisodesDetailsFeedFragment.EpisodesItemDiffCallback(old, new) }

/**
 * How a not-yet-loaded episode's page looks: "loading" while its page of episodes is requested,
 * and on a failed request a tap that asks for it again.
 */
fun initViewPlaceholderFunction(fragment: EpisodesDetailsFeedFragment): (View, EpisodesItemPlaceholderData) -> Unit =
    { view, item ->
        (view as? TextView)?.apply {
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            text = if (item.type == EpisodesItemPlaceholderData.Type.Error) "加载失败，点击重试" else "加载中…"
        }
        view.setOnClickListener {
            if (item.type == EpisodesItemPlaceholderData.Type.Error) {
                fragment.startRequestPlayVideos(item.episodesPlayId, item.episodesOrder)
            }
        }
    }

/** The KOC dialog's buttons on the player page: buy VIP, watch an ad for VIP time, or cancel. */
class KocPayListener(private val fragment: EpisodesDetailsFeedFragment) : KocDialog.Listener {
    override fun onPayClick(amount: AmountModeBean?) {
        val vm = fragment.viewModel ?: return
        vm.handleVipOrder(fragment.currentPlayId, amount, "koc") { vm.kocPaySuccess() }
    }

    override fun onAdClick() {
        val video = fragment.currentShowVideoData as? ExternalVideoModel ?: return
        fragment.viewModel?.unlockKOCVipByAd(video, true)
    }

    override fun onCancel() {
        fragment.viewModel?.emitEpisodesEvent(KOCDialogCancelEvent)
    }
}
