package com.torbedor.eva.task.api.bean

/** The answer to a gift claim: the gifts given. */
data class DrawGiftReply(val body: Body?) {
    data class Body(val gift_info: List<GiftInfo>?)
}
