/*
 * Singleton PushAgent for the Honor channel, taking its channel name and key from Constants.Honor
 * and delegating setup and support checks to HonorPushManager.
 */
package com.torbedor.shortplay.push.impl.honor

import android.content.Context
import com.torbedor.shortplay.push.impl.Constants
import com.torbedor.shortplay.push.impl.PushAgent
import com.torbedor.utils.LOG
import d6.c as HonorPushManager

object HonorPushAgent : PushAgent() {
    override var TAG = "Push_HonorPushAgent"

    override var pushChannel: String = Constants.Honor.PUSH_CHANNEL
    /**
     * Constants.Honor defines APP_KEY as APP_SECRET, so this key carries that value.
     */
    override var pushKey: String = Constants.Honor.APP_KEY

    override fun init(context: Context) {
        super.init(context)
        LOG.D(TAG, "init")
        HonorPushManager.c().g(context, true)
    }

    override fun isSupport(context: Context): Boolean {
        // Returns the manager's Boolean unchanged.
        return HonorPushManager.c().a(context)
    }

}
