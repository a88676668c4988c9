package com.torbedor.shortplay.feed.impl.player.ui.activity

import android.content.Intent
import android.os.Bundle
import com.torbedor.base.ActivityBase
import com.torbedor.base.BlankFragment
import com.torbedor.router.api.Router
import com.torbedor.shortplay.feed.impl.player.ui.fragment.EpisodesDetailsFeedFragment

/**
 * Hosts the episode player page of one play. The extras FeedProviderImpl.goEpisodesPlay puts
 * (episodesId, VIDEO_SORT, videoInfo, from, request_id) become the page's arguments.
 */
open class EpisodesSetPlayActivity : ActivityBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val fragment = Router.getInstance().getFragment(PLAYER_PAGE) ?: BlankFragment.newInstance(PLAYER_PAGE)
        fragment.arguments = intent.extras ?: Bundle()
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment, PLAYER_PAGE).commit()
    }

    /** A system Back (or swipe) goes to the player page, which offers the retain dialog before it finishes. */
    override fun onBackPressed() {
        val page = supportFragmentManager.findFragmentByTag(PLAYER_PAGE) as? EpisodesDetailsFeedFragment
        if (page != null) page.onBackPressed(true) else super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent ?: return
        setIntent(intent)
    }

    companion object {
        const val PLAYER_PAGE = "/plugin/MAIN/feed/VideoDetailFeedFragment"
    }
}
