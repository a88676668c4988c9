package com.cy.common.base.load

import android.content.Context
import android.os.Bundle

/** One ad request of the app: where it is for, how many, and how the cache is used. */
class FlowLoadParam private constructor(builder: Builder) {
    val mode: LoadMode = builder.mode
    val context: Context? = builder.context
    val loadCount: Int = builder.loadCount
    val requestPos: String = builder.requestPos
    val exposePos: String = builder.exposePos
    val extraParam: Bundle = builder.extraParam
    /** Whether the reward is verified server to server. */
    val s2sFlag: Boolean = builder.extraParam.getBoolean("s2s", false)

    class Builder(val mode: LoadMode) {
        internal var context: Context? = null
        internal var loadCount = 1
        internal var requestPos = ""
        internal var exposePos = ""
        internal var extraParam = Bundle()

        fun setContext(context: Context) = apply { this.context = context }
        fun setLoadCount(count: Int) = apply { loadCount = count }
        fun setRequestPos(pos: String) = apply { requestPos = pos }
        fun setExposePos(pos: String) = apply { exposePos = pos }
        fun setExtraParam(extra: Bundle) = apply { extraParam = extra }
        fun build() = FlowLoadParam(this)
    }
}
