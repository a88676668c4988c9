package com.torbedor.base.observer

import com.torbedor.app.vod.scene.data.model.VideoModel
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/** A like or collect change: [type] 2 a play's collect state ([status] 1 collected, 2 not), 3 unknown. */
data class LikeOrCollectObservableBean(val type: Int, val status: Int, val video: VideoModel?)

/** Broadcasts like and collect changes to whoever shows them. */
class LikeOrCollectObserver private constructor() {
    val subject: Subject<LikeOrCollectObservableBean> = PublishSubject.create<LikeOrCollectObservableBean>().toSerialized()

    companion object {
        private val instance = LikeOrCollectObserver()

        @JvmStatic
        fun getInstance(): LikeOrCollectObserver = instance
    }
}
