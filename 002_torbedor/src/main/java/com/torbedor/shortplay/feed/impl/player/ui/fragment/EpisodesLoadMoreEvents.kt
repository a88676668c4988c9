/*
 * Collects load-more request events from the view model's flow and updates the fragment for each
 * one. Every event first sets datasourceMaxState to a value that depends on its kind. When the
 * player was opened from a push, successes and errors are also reported as trace events. Refresh
 * results can start the delayed auto-collect, switch the screen to its offline layout or show a
 * toast.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.view.View
import android.widget.TextView

import com.torbedor.base.observer.LikeOrCollectObservableBean
import com.torbedor.base.observer.LikeOrCollectObserver
import com.torbedor.eva.main.api.provider.IComplianceProvider
import com.torbedor.eva.main.api.provider.IMainTabProvider
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.data.RequestEvent
import com.torbedor.shortplay.feed.impl.player.provider.FeedProviderImpl
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel
import com.torbedor.shortplay.mine.api.provider.mine
import com.torbedor.shortplay.push.api.reportTechTracePlayerPlayerRequestError
import com.torbedor.shortplay.push.api.reportTechTracePlayerPlayerRequestSuccess
import com.torbedor.shortplay.push.api.provider.IPushCfgProvider
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.ToastUtil
import com.torbedor.utils.extension.visible

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This suspends for as long as the flow keeps emitting, so the caller's coroutine stays busy
 * collecting. coroutineScope is used only to launch the offline-status update.
 */
internal suspend fun EpisodesDetailsFeedFragment.collectLoadMoreEvents(
    viewModel: EpisodesDetailsFeedViewModel,
    coroutineScope: CoroutineScope) {
    viewModel.loadMoreEventFlow.collect { event ->
        when (event) {
            is RequestEvent.Loading -> {
                datasourceMaxState = 10
            }

            is RequestEvent.Success -> {
                datasourceMaxState = 30
                // Auto-collect runs only after a refresh success while isTF is true, and is posted
                // 500 ms later through HandlerUtil.
                if (event.isRefresh && isTF) {
                    HandlerUtil.postDelay(500) {
                        autoCollect()
                    }
                }
                // Reporting is skipped silently if the push provider or its push data is null.
                if (FeedProviderImpl.isPush(from)) {
                    IPushCfgProvider.insOrNull()?.getPushData()?.let {
                        reportTechTracePlayerPlayerRequestSuccess(
                            it, event.isRefresh, event.time, lifecycle.currentState.name
                        )
                    }
                }
            }

            is RequestEvent.Error -> {
                datasourceMaxState = 20
                if (FeedProviderImpl.isPush(from)) {
                    IPushCfgProvider.insOrNull()?.getPushData()?.let {
                        reportTechTracePlayerPlayerRequestError(
                            it, event.isRefresh, event.code, event.msg, event.time
                        )
                    }
                }
                // For this code on a refresh, the offline layout is shown, the collection is
                // marked offline, and speed controls are hidden. Errors that are not refreshes
                // only set the state and the trace.
                if (event.isRefresh && event.code == 1001005) {
                    // 展示视频下架
                    view?.findViewById<View>(R.id.layout_offline)?.visible()
                    // The status write runs on IO, then the observer notification is sent from
                    // Main so subscribers get it on the main thread.
                    coroutineScope.launch(Dispatchers.IO){
                        mine().updateVideoOfflineStatusByCollectionId(currentPlayId,true)
                        withContext(Dispatchers.Main){
                            LikeOrCollectObserver.getInstance().subject.onNext(LikeOrCollectObservableBean(3, -1, null))
                        }
                    }
                    // 隐藏倍速调整
                    tvSpeedSet?.visibility = View.GONE
                    // The speed popup is dismissed only if it is currently showing.
                    if (speedPop?.isShowing == true) {
                        speedPop?.dismiss()
                    }
                    IComplianceProvider.getOrNull()?.let {
                        // The offline texts are replaced only when the compliance provider exists
                        // and its check passes; otherwise the layout keeps its own texts.
                        if (with(IComplianceProvider) { it.isComplianceAndContentVideo() }) {
                            view?.findViewById<TextView>(R.id.tv_offline_tip)?.text =
                                "当前视频已下架"
                            view?.findViewById<TextView>(R.id.tv_offline_btn)?.text = "找视频"
                        }
                    }
                    // If the main-tab provider is absent, the tab switch is skipped but finishPlay
                    // still runs.
                    view?.findViewById<View>(R.id.tv_offline_btn)?.setOnClickListener {
                        IMainTabProvider.insOrNull()?.run {
                            setCurTabIndex(IMainTabProvider.Tab.MainRecommendFeed.index, IMainTabProvider.Tab.MainRecommend)
                            jumpToMainTab(requireActivity(), IMainTabProvider.Tab.MainRecommend.index)
                        }
                        finishPlay()
                    }
                }

                if (event.isRefresh && event.code == 1001000) {
                    ToastUtil.centerShow("资源出错，请稍后再试～")
                }

                // For code 1001006, the toast shows the message carried in the event itself.
                if (event.isRefresh && event.code == 1001006) {
                    ToastUtil.centerShow(event.msg)
                }
            }
        }
    }
}
