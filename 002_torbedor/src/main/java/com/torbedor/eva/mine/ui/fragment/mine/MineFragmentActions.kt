package com.torbedor.eva.mine.ui.fragment.mine

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.torbedor.app.track.putIfAbsent
import com.torbedor.eva.mine.ui.fragment.history.adapter.MineHistoryAdapter
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.shortplay.operation.api.data.Material
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/** A watch-history card was shown (exposure) or tapped (opens the play at the episode reached). */
fun MineFragment.onHistoryItemEvent(event: MineHistoryAdapter.ItemEvent) {
    val info = event.video.collectionInfo
    val trackInfo = JSONObject().apply {
        putIfAbsent("content", info?.playName ?: "")
        putIfAbsent("duanju_id", info?.playId ?: "")
        putIfAbsent("duanju_name", info?.playName ?: "")
    }
    when (event) {
        is MineHistoryAdapter.ItemEvent.Show ->
            trackExposure(MineFragment.MineFragmentExposureEvent.WATCH_HISTORY_ITEM, trackInfo)

        is MineHistoryAdapter.ItemEvent.Click -> {
            trackClick(MineFragment.MineFragmentClickEvent.WATCH_HISTORY, trackInfo)
            val playId = info?.playId ?: return
            IPlayerProvider.insOrNull()?.goEpisodesPlay(info.order ?: 0, playId, null, event.video)
        }
    }
}

private fun MineFragment.trackService(content: String) {
    trackClick(
        MineFragment.MineFragmentClickEvent.MY_SERVICE,
        JSONObject().apply { putIfAbsent("content", content) },
    )
}

fun MineFragment.gotoWelfareCenter() {
    trackService("福利中心")
    IMine.insOrNull()?.startWelfareWallet()
}

/** The settings page is not in this program: the tap is tracked and opens nothing. */
fun MineFragment.gotoSetting() {
    trackService("设置")
}

fun MineFragment.gotoTel() {
    trackService("联系客服")
    kefuClick()
}

fun MineFragment.gotoHelp() {
    trackService("帮助与反馈")
    IMine.insOrNull()?.startFeedbackActivity()
}

/** The full watch-history page is not in this program: the tap is tracked and opens nothing. */
fun MineFragment.gotoWatchHistory() {
    trackClick(
        MineFragment.MineFragmentClickEvent.WATCH_HISTORY,
        JSONObject().apply { putIfAbsent("content", "全部") },
    )
}

/** The welfare bubble's material changed (called off the main thread): show its text. */
fun MineFragment.onWelfareBubbleConfig(material: Material) {
    lifecycleScope.launch(Dispatchers.Main) {
        welfareCenterBubbleTip?.text = material.text_content
        if (isFragmentVisible && welfareCenterBubbleTip?.visibility == View.VISIBLE) {
            trackExposure(MineFragment.MineFragmentExposureEvent.WELFARE_CENTER_BUBBLE_OR_RED_DOT)
        }
    }
}

/** The welfare page was entered at [time] (0: never): the red dot is worked out again. */
fun MineFragment.onWelfarePageTime(time: Long) {
    if (time <= 0L) return
    lifecycleScope.launch(Dispatchers.Main) {
        if (mineViewModel.mineDataLiveData.value != null) mineViewModel.updateMineDataFromLocal()
    }
}
