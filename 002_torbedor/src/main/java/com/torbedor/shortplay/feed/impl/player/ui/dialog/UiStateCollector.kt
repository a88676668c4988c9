/*
 * Watches the dialog's UI state. Loading and Content are only logged, while Error dismisses the
 * fragment, so a failed load closes the dialog without a close report.
 */
package com.torbedor.shortplay.feed.impl.player.ui.dialog

import com.torbedor.shortplay.feed.impl.player.ui.dialog.viewmodel.VideoCardsViewModel.UiState
import com.torbedor.utils.LOG
import kotlinx.coroutines.flow.FlowCollector

internal class UiStateCollector(
    private val fragment: ShortVideoRetainDialogFragment
) : FlowCollector<UiState> {

    override suspend fun emit(uiState: UiState) {
        when (uiState) {
            is UiState.Loading -> {
                // isRefreshing only changes the log text.
                val refreshHint = if (uiState.isRefreshing) "(刷新)" else ""
                LOG.D(TAG, "UI状态：加载中 $refreshHint")
            }
            is UiState.Content -> {
                LOG.D(TAG, "UI状态：有内容，视频数量: ${uiState.videos.size}")
            }
            is UiState.Error -> {
                LOG.D(TAG, "UI状态：${uiState.message}")
                // Dismissing here leads to onDestroyView, which still runs handleDismiss and the
                // caller's callback.
                fragment.dismiss()
            }
        }
    }

    companion object {
        private const val TAG = "ShortVideoRetainDialogFragment"
    }
}
