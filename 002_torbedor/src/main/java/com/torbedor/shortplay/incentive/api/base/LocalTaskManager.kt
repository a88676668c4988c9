package com.torbedor.shortplay.incentive.api.base

import com.torbedor.mmkvstore.KVStorage

/** What the welfare tasks keep on the device: the day ("yyyy-MM-dd") the VIP-unlock popup was last shown. */
class LocalTaskManager : KVStorage() {
    private val sp get() = obtainSP(SP_NAME)

    fun getVipUnlockDramaPopupShowedTime(): String? = sp.getString(KEY_VIP_UNLOCK_DRAMA_POPUP, null)

    fun setVipUnlockDramaPopupShowedTime(date: String) {
        doCommit(obtainEditor(SP_NAME).putString(KEY_VIP_UNLOCK_DRAMA_POPUP, date))
    }

    private companion object {
        const val SP_NAME = "welfare_local_task"
        const val KEY_VIP_UNLOCK_DRAMA_POPUP = "vip_unlock_drama_popup_showed_time"
    }
}
