/*
 * Handles exposure and click events for short plays shown in a ranking list. An exposure sends a
 * tracking event built by getTrackJson. A click first checks the network and shows a toast if it
 * is offline. Otherwise it reads watch history on the IO dispatcher, picks an episode and a start
 * progress, and opens the player on the main thread. The click event is tracked after that work
 * has been launched.
 */
package com.torbedor.shortplay.feed.impl.player.ui.content

import android.os.Bundle

import com.qihoo360.replugin.RePlugin
import com.torbedor.app.contentstore.model.local.LocalShortPlay
import com.torbedor.app.contentstore.view.block.EventBlock
import com.torbedor.app.track.IViewTrack
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.base.NetworkUtil
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.bean.content.RankingShortPlay
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.utils.ToastUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * 排行榜短剧的点击事件处理
 */
class RankingEventBlock(
    private val lifecycleScope: CoroutineScope,
    private val mViewTrack: IViewTrack?,
) : EventBlock() {
    /**
     * Unknown, null or empty ids fall back to the same name as "hot".
     */
    private fun getTopTabName(topTabId: String?): String {
        return when (topTabId) {
            "hot" -> "实时热榜"
            "new" -> "新剧榜"
            "soar" -> "飙升榜"
            "collect" -> "收藏榜"
            else -> "实时热榜"
        }
    }

    private fun getTrackJson(shortPlay: LocalShortPlay, content: String? = null): JSONObject {
        val json = JSONObject()
        // A null channel extra becomes "", which gets the default tab name here and an empty
        // top_tab_type below.
        putIfAbsent(json, "top_tab", getTopTabName(shortPlay.channel?.extra?.toString() ?: ""))
        putIfAbsent(json, "top_tab_type", (shortPlay.channel?.extra ?: "").toString())
        shortPlay.channel?.title?.let { putIfAbsent(json, "top2_tab", it) }
        shortPlay.channel?.key?.let { putIfAbsent(json, "top2_tab_type", it) }
        val itemPosition = shortPlay.extraMap["item_position"]
        // The stored position is zero-based in effect: a value of 0 is reported as "1". It is
        // added only when the value is an Int.
        if (itemPosition is Int) {
            putIfAbsent(json, "position_number", (itemPosition + 1).toString())
        }
        putIfAbsent(json, "bar_tab", "推荐")
        putIfAbsent(json, "duanju_name", shortPlay.shortPlayName)
        putIfAbsent(json, "duanju_id", shortPlay.id.toString())
        putIfAbsent(json, "position", "排行榜短剧")
        return json
    }

    /**
     * 真正打开短剧播放页面的实现
     */
    private fun realOpenShortPlayPage(shortPlay: LocalShortPlay) {
        // This string is both the key for the history lookup and the collection passed to the
        // player.
        val collectionCode = shortPlay.id.toString()
        lifecycleScope.launch(Dispatchers.IO) {
            // 短剧所观看的最新一集
            val latestPlayedVideo =
                IMine.insOrNull()?.getLatestPlayedVideosOfCollection(collectionCode)

            // 已看最新一集的序号，不足1时按第1集处理
            val latestPlayedEpisodeNo = latestPlayedVideo?.collectionInfo?.order?.takeIf { it >= 1 } ?: 1
            // Source data that is not a RankingShortPlay, or a null episodeOrder, counts as
            // episode 1.
            val clickedEpisodeNo = (shortPlay.sourceData as? RankingShortPlay)?.episodeOrder ?: 1

            // 短剧所观看的最新一集的进度信息
            val watchProgress =
                if (clickedEpisodeNo <= latestPlayedEpisodeNo) {
                    // 点击的剧集不晚于已看的最新一集时，沿用其播放进度
                    val progress =
                        latestPlayedVideo?.watchProgress
                            ?: 0L
                    progress
                } else {
                    0L
                }

            // The player is opened on the main thread. If no provider is available, nothing opens.
            withContext(Dispatchers.Main) {
                IPlayerProvider.insOrNull()?.let { provider ->
                    // 播放已看的最新一集与点击剧集中靠后的一集
                    if (latestPlayedEpisodeNo < clickedEpisodeNo) {
                        clickedEpisodeNo
                    } else {
                        latestPlayedEpisodeNo
                    }.let { episodeNo ->
                        val bundleData = Bundle().apply {
                            putInt("from_page", 1)
                            putLong("feed_now_video_progress", watchProgress)
                            // 短剧来源是排行榜列表页
                            putString("key_bundle_data_form", "排行榜")
                        }
                        provider.goEpisodesPlay(episodeNo, collectionCode, bundleData, null, chainId = shortPlay.chainId)
                    }
                }
            }
        }
    }

    override fun exposureShortPlay(shortPlay: LocalShortPlay) {
        mViewTrack?.doTrackEvent("get_rank_content", getTrackJson(shortPlay))
    }

    override fun openShortPlayPage(shortPlay: LocalShortPlay) {
        // When offline, the method returns before any click tracking.
        if (!NetworkUtil.isNetworkConnected(RePlugin.getHostContext())) {
            ToastUtil.centerShow(RePlugin.getPluginContext().resources.getString(R.string.net_error))
            return
        }
        // This call returns as soon as the coroutine is launched, so the click event below is sent
        // before the player page opens.
        realOpenShortPlayPage(shortPlay)
        mViewTrack?.doTrackEvent("click_rank_content", getTrackJson(shortPlay))
    }
}
