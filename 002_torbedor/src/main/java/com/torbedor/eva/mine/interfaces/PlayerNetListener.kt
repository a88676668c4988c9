package com.torbedor.eva.mine.interfaces

/** Result callback of a network load: [onSuccess] with the data or [onFail] with the error. */
abstract class PlayerNetListener<T> {
    open fun onSuccess(t: T?) {}

    open fun onFail(code: Int?, msg: String?) {}
}
