package com.torbedor.shortplay.feed.impl.player.data

import com.torbedor.mmkvstore.KVStorage

/** When the VIP time won by a KOC reward ad ends (epoch ms; 0 = none). */
object KOCVipKVStorage : KVStorage() {
    private const val NAME = "koc_vip"
    private const val KEY_EXPIRE_TIME = "koc_vip_expire_time"

    fun saveKOCVipExpireTime(time: Long) {
        obtainEditor(NAME).putLong(KEY_EXPIRE_TIME, time).apply()
    }

    fun getKOCVipExpireTime(): Long = obtainSP(NAME).getLong(KEY_EXPIRE_TIME, 0L)
}
