package com.torbedor.base.provider

/** How the app was opened. */
enum class AppStartSource { ICON, PUSH, NOTIFICATION, DEEPLINK }

/** Whether the process was started for this launch (cold) or already ran (hot). */
enum class AppStartType { COLD, HOT }
