package com.torbedor.imageloader.config

/** How a load may use the caches. */
class RequestOptionsConfig(
    val memoryCache: Boolean = true,
    val diskCache: Boolean = true,
) {
    companion object {
        private val default = RequestOptionsConfig()

        /** The app's usual options: both caches on. */
        @JvmStatic
        fun getRequestConfig(): RequestOptionsConfig = default
    }
}
