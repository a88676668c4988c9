package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import com.torbedor.app.view.block.Block

/**
 * Passes each [ClickEvent] of its page through the interceptors added to it (first to take it wins);
 * events nobody takes go on to the page's [InnerClickBlock]s under [InnerClickBlock.KEY].
 */
class HandleInterceptorBlock : Block() {
    /** Takes an event (returns true) before the page handles it. */
    fun interface Interceptor {
        fun intercept(event: ClickEvent): Boolean
    }

    private val interceptors = mutableListOf<Interceptor>()

    fun addInterceptor(interceptor: Interceptor) {
        interceptors += interceptor
    }

    override fun onViewCreated() {
        putData(this)
        getObservable(ClickEvent.KEY, ClickEvent::class.java).subscribe { event ->
            if (interceptors.none { it.intercept(event) }) putData(InnerClickBlock.KEY, event)
        }
    }
}
