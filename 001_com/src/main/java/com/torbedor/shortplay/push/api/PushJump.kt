package com.torbedor.shortplay.push.api

/** The extras of an intent that opens a page from a push, and the pages a push can open. */
object PushJump {
    const val KEY_IS_FROM_PUSH = "key_is_from_push"
    const val KEY_NAV_NAME = "key_nav_name"
    const val KEY_NAV_PAGE = "key_nav_page"
    const val KEY_NAV_PAGE_URL = "key_nav_page_url"
    const val KEY_NAV_TO_EPISODES_PLAY_ID = "key_nav_to_episodes_play_id"
    const val KEY_PUSH_COPY_WRITING_ID = "push_copy_writing_id"
    const val KEY_PUSH_ID = "push_id"
    const val KEY_PUSH_TYPE = "push_type"

    enum class TargetPage(val value: String) {
        player("player"),
        welfare("welfare"),
        web("web"),
        vip("vip"),
        recommend("recommend"),
        theater("theater"),
        mine("mine"),
    }
}
