/*
 * Builds a plain vertical page of two text views from the launching intent's name and description
 * extras. The companion's static opener writes all eight extras, but onCreate reads only the name
 * and the description. The opener starts the page from ContextUtils' context, not from an
 * activity, which is why it adds the new-task flag.
 */
package com.torbedor.shortplay.feed.impl.player.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.torbedor.utils.ContextUtils

/** A short play's detail page: its name and description, as the opener passed them. */
class ShortPlayDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra shows as empty text rather than null, so the page still lays out when
        // opened without extras.
        val name = TextView(this).apply { text = intent.getStringExtra(EXTRA_PLAY_NAME).orEmpty() }
        val desc = TextView(this).apply { text = intent.getStringExtra(EXTRA_DESC).orEmpty() }
        // The layout is built in code with no resource file; the name sits above the description
        // because it is added first.
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(name)
            addView(desc)
        })
    }

    companion object {
        const val EXTRA_PLAY_ID = "play_id"
        const val EXTRA_PLAY_NAME = "play_name"
        const val EXTRA_EPISODE_ID = "episode_id"
        const val EXTRA_EPISODE_NAME = "episode_name"
        const val EXTRA_LAST_SEE_EPISODE = "last_see_episode"
        const val EXTRA_TOTAL_EPISODE = "total_episode"
        const val EXTRA_DESC = "desc"
        const val EXTRA_COVER = "cover"

        /** Opens the detail page of play [playId] from the application context. */
        @JvmStatic
        fun gotoShortPlayDetailPage(
            playId: String,
            playName: String,
            episodeId: Int,
            episodeName: String,
            lastSeeEpisode: Int,
            totalEpisode: Int,
            desc: String,
            cover: String,
        ) {
            // With no context available the call returns quietly and nothing opens.
            val context = ContextUtils.getContext() ?: return
            context.startActivity(Intent(context, ShortPlayDetailActivity::class.java).apply {
                // Android requires this flag when an activity is started from a context that is
                // not an activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(EXTRA_PLAY_ID, playId)
                putExtra(EXTRA_PLAY_NAME, playName)
                // Episode id, last-seen episode and total are Int extras, so a reader must fetch
                // them with getIntExtra under these keys.
                putExtra(EXTRA_EPISODE_ID, episodeId)
                putExtra(EXTRA_EPISODE_NAME, episodeName)
                putExtra(EXTRA_LAST_SEE_EPISODE, lastSeeEpisode)
                putExtra(EXTRA_TOTAL_EPISODE, totalEpisode)
                putExtra(EXTRA_DESC, desc)
                putExtra(EXTRA_COVER, cover)
            })
        }
    }
}
