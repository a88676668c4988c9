package com.torbedor.base.observer

import com.torbedor.app.vod.scene.data.model.VideoModel
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/** A like or collect change: [likeOrCollect] 1 a like, 2 a play's collect state, 3 unknown; [handleType] 1 done, 2 undone. */
data class LikeOrCollectObservableBean(val likeOrCollect: Int, val handleType: Int, val videoItem: VideoModel?)

/** Broadcasts like and collect changes to whoever shows them. */
class LikeOrCollectObserver private constructor() {
    val subject: Subject<LikeOrCollectObservableBean> = PublishSubject.create<LikeOrCollectObservableBean>().toSerialized()

    companion object {
        private val instance = LikeOrCollectObserver()

        @JvmStatic
        fun getInstance(): LikeOrCollectObserver = instance
    }
}
