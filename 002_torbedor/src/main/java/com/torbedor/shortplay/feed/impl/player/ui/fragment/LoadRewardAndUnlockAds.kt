/*
 * Preloads ads: a single reward-ad load covers both reward checks, the unlock-video ad is checked
 * separately, and a null viewModel skips both loads.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

//预加载激励以及解锁广告
internal fun EpisodesDetailsFeedFragment.loadRewardAndUnlockAds() {
    if (isCanShowRewardAd() || isCanShowKOCRewardAd()) {
        viewModel?.loadRewardAd()
    }
    if (isCanShowUnlockVideoAd()) {
        viewModel?.loadUnlockVideoAd()
    }
}
