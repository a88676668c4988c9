package com.torbedor.eva.mine.observer

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/** A follow change of an author: [follow_status] 2 followed, 1 not. */
data class FollowObserverBean(
    val follow_status: Int,
    val author_code: String,
    val extra: Any? = null,
    val tag: Any? = null,
)

/** Broadcasts follow changes to whoever shows them. */
class FollowObserver private constructor() {
    val subject: Subject<FollowObserverBean> = PublishSubject.create<FollowObserverBean>().toSerialized()

    companion object {
        @get:JvmName("instance")
        val instance = FollowObserver()

        @JvmStatic
        fun getInstance(): FollowObserver = instance
    }
}
