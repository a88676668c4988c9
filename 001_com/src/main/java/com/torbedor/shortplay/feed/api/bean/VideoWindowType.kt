package com.torbedor.shortplay.feed.api.bean

/** Windows that, while shown, keep the feed and player from resuming. */
enum class VideoWindowType { DIALOG, OPERATION, GUIDE, AD }
