package com.torbedor.app.util

/** The result of an if-branch that can hand its else-branch on: [elseLet] runs it only on a [DoElse]. */
sealed class Else {
    abstract fun elseLet(block: () -> Unit)
}

/** The condition held: the else-branch is skipped. */
class NotDoElse(val condition: Boolean) : Else() {
    override fun elseLet(block: () -> Unit) {}
}

/** The condition failed: the else-branch runs. */
class DoElse(val condition: Boolean) : Else() {
    override fun elseLet(block: () -> Unit) = block()
}
