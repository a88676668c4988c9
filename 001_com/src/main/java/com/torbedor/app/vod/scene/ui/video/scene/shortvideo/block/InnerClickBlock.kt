package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import com.torbedor.app.view.block.Block
import org.json.JSONObject

/**
 * Turns a page's taps and gestures (the [ClickEvent]s let through under [KEY]) and the answers to the
 * actions they started (like, collect, follow: "<action>_result" with a Boolean) into calls of its
 * open functions. [trackPlayTime] is not one of them: a block that tracks play time takes the
 * "track_play_time" data itself.
 */
open class InnerClickBlock : Block() {
    override fun onViewCreated() {
        getObservable(KEY, ClickEvent::class.java).subscribe { dispatch(it) }
        RESULTS.forEach { (key, handler) ->
            getObservable(key, Boolean::class.java).subscribe { handler(this, it) }
        }
    }

    private fun dispatch(event: ClickEvent) {
        when (event.type) {
            "episodes_next" -> episodesNextVideoClick()
            "page_slide" -> pageSlide(event)
            "like" -> likeClick()
            "collect" -> collectClick()
            "follow" -> followClick()
            "head" -> headClick()
            "menu" -> menuClick()
            "name" -> nameClick()
            "item_data_invalid" -> itemDataInvalid()
            "seek" -> seekClick()
            "seek_start" -> seekStartClick()
            "immerse" -> immerseClick()
            "episodes_set" -> episodesSetClick()
            "single_tap" -> singleTap()
            "long_press" -> longPress()
            "right_slide" -> rightSlideEvent()
        }
    }

    open fun episodesNextVideoClick() {}
    open fun pageSlide(event: ClickEvent) {}
    open fun likeClick() {}
    open fun collectClick() {}
    open fun followClick() {}
    open fun headClick() {}
    open fun menuClick() {}
    open fun nameClick() {}
    open fun likeResult(isSuccess: Boolean) {}
    open fun collectResult(isSuccess: Boolean) {}
    open fun followResult(isSuccess: Boolean) {}
    open fun cancelLikeResult(isSuccess: Boolean) {}
    open fun cancelCollectResult(isSuccess: Boolean) {}
    open fun itemDataInvalid() {}
    open fun seekClick() {}
    open fun seekStartClick() {}
    open fun immerseClick() {}
    open fun episodesSetClick() {}
    open fun singleTap() {}
    open fun longPress() {}
    open fun rightSlideEvent() {}
    open fun trackPlayTime(params: JSONObject?) {}

    companion object {
        /** Data key of the click events that reach the page's handlers. */
        const val KEY = "inner_click"

        private val RESULTS: List<Pair<String, InnerClickBlock.(Boolean) -> Unit>> = listOf(
            "like_result" to InnerClickBlock::likeResult,
            "collect_result" to InnerClickBlock::collectResult,
            "follow_result" to InnerClickBlock::followResult,
            "cancel_like_result" to InnerClickBlock::cancelLikeResult,
            "cancel_collect_result" to InnerClickBlock::cancelCollectResult,
        )
    }
}
