/*
 * Requests an episode-unlock reward from a trade endpoint and turns the reply into a success or
 * failure result. requestUnlockGift builds query parameters from UnlockGiftRequestParam, adds the
 * current account name, and sends a GET on the IO dispatcher. It maps the parsed UnlockGiftBean
 * into UnlockRewardResult and catches exceptions. requestUnlockGiftWithCallback awaits that result
 * and passes it to optional callbacks on the Main dispatcher.
 */
package com.torbedor.shortplay.feed.impl.player.reward

import com.torbedor.app.account.api.account
import com.torbedor.app.net.api.Method
import com.torbedor.app.net.api.httpGeneric
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object VideoUnlockGiftRequest {
    private const val TAG = "付费点会员激励视频"
    private const val GET_DRAW_GIFT_PATH: String = "/trade/serial/fee/pay/video_unlock_reward"

    data class UnlockGiftBean(
        val unlock_num: Int = 0,
        val extra_unlock_num: Int = 0
    )

    data class UnlockRewardResult(
        val isSuccess: Boolean,
        val unlockNum: Int,
        val extraUnlockNum: Int = 0,
        val errorMsg: String? = null
    ) {
        companion object {
            fun success(unlockNum: Int, extraUnlockNum: Int = 0): UnlockRewardResult {
                return UnlockRewardResult(true, unlockNum, extraUnlockNum)
            }

            fun failure(errorMsg: String?): UnlockRewardResult {
                // A failure always carries zero counts, so callers should check isSuccess rather
                // than reading unlockNum.
                return UnlockRewardResult(false, 0, 0, errorMsg)
            }
        }
    }

    data class UnlockGiftRequestParam(
        val gearId: String? = null,
        val subGearId: String? = null,
        val rewardType: Int? = null,
        val serialId: String? = null,
        val retentionId: String? = "",
        val extraReward: Boolean? = false,
        val episode_id: Int? = 0
    ) {
        /**
         * Each optional field goes through ?.toString(), so a null stays null rather than becoming
         * "null". usr is read from the current account at call time. Example: rewardType 2 and
         * extraReward false give "2" and "false".
         */
        fun toParamsMap(): Map<String, String?> {
            return mutableMapOf(
                "usr" to account().name,
                "gear_id" to gearId,
                "retention_id" to retentionId,
                "sub_gear_id" to subGearId,
                "reward_type" to rewardType?.toString(),
                "extra_reward" to extraReward?.toString(),
                "serial_id" to serialId,
                "episode_id" to episode_id?.toString()
            )
        }
    }

    suspend fun requestUnlockGift(request: UnlockGiftRequestParam): UnlockRewardResult {
        // The network call runs on IO, so callers may start it from the main thread.
        return withContext(Dispatchers.IO) {
            try {
                // GET request to the unlock reward endpoint with the request's query parameters
                val result = GET_DRAW_GIFT_PATH.httpGeneric<UnlockGiftBean> {
                    setParams(request.toParamsMap())
                    setMethod(Method.GET)
                }
                if (result != null) {
                    UnlockRewardResult.success(result.unlock_num, result.extra_unlock_num)
                } else {
                    // A null parse result gives a failure with no message, so onFailure receives
                    // null.
                    UnlockRewardResult.failure(null)
                }
            } catch (e: Exception) {
                UnlockRewardResult.failure(e.message)
            }
        }
    }

    suspend fun requestUnlockGiftWithCallback(
        request: UnlockGiftRequestParam,
        onSuccess: ((Int) -> Unit)? = null,
        onFailure: ((String?) -> Unit)? = null
    ) {
        val result = requestUnlockGift(request)

        // Callbacks run on Main. onSuccess gets only unlockNum, not extraUnlockNum.
        withContext(Dispatchers.Main) {
            if (result.isSuccess) {
                onSuccess?.invoke(result.unlockNum)
            } else {
                onFailure?.invoke(result.errorMsg)
            }
        }
    }

}
