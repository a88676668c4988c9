package com.torbedor.shortplay.push.impl

import android.content.Intent
import com.torbedor.shortplay.push.api.PushData
import com.torbedor.shortplay.push.api.PushJump
import com.torbedor.shortplay.push.api.provider.IPushCfgProvider

/**
 * The push that opened the app and its jump target, read by the main page and the player; the H5 paths a push
 * can open.
 */
object PushCfgProvider : IPushCfgProvider() {
    private var data: PushData? = null
    private var target: PushJump.TargetPage? = null

    override fun getWelfareUrl(): String = "/paid-playlet/xianying/welfare.html"

    override fun getVipUrl(): String = "/paid-playlet/xianying/vip.html"

    override fun getPushData(): PushData? = data

    override fun getPushID(): String? = data?.pushId

    override fun getPushType(): String? = data?.pushType

    override fun getCopyWritingId(): String? = data?.copyWritingId

    override fun getPushJumpTarget(): PushJump.TargetPage? = target

    override fun clearJumpTarget() {
        target = null
    }

    /** An opened push ([PushJump.KEY_IS_FROM_PUSH]): keeps its ids and target and hands its intent to the main page. */
    fun onPushOpened(intent: Intent) {
        if (!intent.getBooleanExtra(PushJump.KEY_IS_FROM_PUSH, false)) return
        val page = intent.getStringExtra(PushJump.KEY_NAV_PAGE)
        data = PushData(
            intent.getStringExtra(PushJump.KEY_PUSH_ID),
            intent.getStringExtra(PushJump.KEY_PUSH_TYPE),
            intent.getStringExtra(PushJump.KEY_PUSH_COPY_WRITING_ID),
            page,
        )
        target = PushJump.TargetPage.values().firstOrNull { it.value == page }
        postJumpIntent(intent)
    }
}
