package com.torbedor.app.util

/** The other branch of a choice: [elseLet] runs its block only where the choice says so. */
sealed class ElseLet(val flag: Boolean) {
    abstract fun elseLet(block: () -> Unit)
}

/** The choice was not taken: the else block runs. */
class DoElse(flag: Boolean) : ElseLet(flag) {
    override fun elseLet(block: () -> Unit) = block()
}

/** The choice was taken: the else block does not run. */
class NotDoElse(flag: Boolean) : ElseLet(flag) {
    override fun elseLet(block: () -> Unit) {}
}
