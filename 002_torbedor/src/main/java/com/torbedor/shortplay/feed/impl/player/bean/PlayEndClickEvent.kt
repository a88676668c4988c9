package com.torbedor.shortplay.feed.impl.player.bean

/** A play of the play-end recommendation was chosen: by a tap, or [auto]matically. */
data class PlayEndClickEvent(val data: PlayEndRecommendBean.RecommendBean, val auto: Boolean = false)
