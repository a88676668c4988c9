/*
 * Tracks, per scene, how far the user has moved through a tiered list of rewarded-video items, and
 * resets that progress each day. It stores an item index, a reward count and a date in
 * SPHelperTemp under keys that end with the scene key. Every read of the index or count first runs
 * the new-day check, which zeroes both values once the stored date no longer matches today.
 * hasAvailableReward, incrementRewardCount and getCurrentVideoAdItem start from the stored index
 * and skip items whose done_status is true; the latter two write the new position back. A separate
 * flag, kept in memory only, records whether the VIP state or the unlock state is shown.
 */
package com.torbedor.shortplay.feed.impl.player.reward

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torbedor.shortplay.feed.api.bean.VideoAdItem
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.utils.LOG
import com.torbedor.utils.db.SPHelperTemp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 付费点会员激励视频解锁相关
 * 按【场景 scene】隔离存储的视频激励进度，支持：
 * - UNLOCK：解锁弹窗
 * - RETENTION_IN_UNLOCK：解锁弹窗中的挽留
 * - RETENTION_IN_CHARGE：充值挽留面板
 */
object VideoUnlockProgressHelper {

    /**
     * 是否升级会员
     * 1. 显示未开通
     * 0. 显示已开通
     */
    private var unlock_show_stats = STATUS_SHOW_UNLOCK

    private const val STATUS_SHOW_VIP = 0
    private const val STATUS_SHOW_UNLOCK = 1

    /**
     * 场景：用于按业务区分视频激励进度
     */
    enum class Scene(val key: String) {
        /**
         * 解锁弹窗
         */
        UNLOCK("unlock"),

        /**
         * 解锁弹窗中的挽留
         */
        RETENTION_IN_UNLOCK("retention_in_unlock"),

        /**
         * 充值挽留面板
         */
        RETENTION_IN_CHARGE("retention_in_charge")
    }

    private const val TAG = "付费点会员激励视频"

    /**
     * These are key prefixes with the scene key appended, so UNLOCK's index is stored as
     * video_unlock_item_index_unlock and the three scenes never share progress.
     */
    private const val KEY_ITEM_INDEX = "video_unlock_item_index"
    private const val KEY_REWARD_COUNT = "video_unlock_reward_count"
    private const val KEY_LAST_DATE = "video_unlock_last_date"

    /**
     * Carries only the UNLOCK scene's reward count, posted on each UNLOCK save; postValue lets
     * that save run off the main thread.
     */
    private val _unlockCountLiveData = MutableLiveData<Int>()
    val unlockCountLiveData: LiveData<Int> = _unlockCountLiveData

    /**
     * 获取当前视频档位索引 (默认：UNLOCK 场景)
     */
    private fun getCurrentItemIndex(scene: Scene = Scene.UNLOCK): Int {
        // The daily check runs before the read, so a value saved on an earlier day comes back as
        // 0.
        checkAndResetIfNewDay(scene)
        return SPHelperTemp.getInstance().getInt(getItemIndexKey(scene), 0)
    }

    /**
     * 获取当前档位已经奖励的次数 (默认：UNLOCK 场景)
     */
    private fun getCurrentRewardCount(scene: Scene = Scene.UNLOCK): Int {
        checkAndResetIfNewDay(scene)
        return SPHelperTemp.getInstance().getInt(getRewardCountKey(scene), 0)
    }

    /**
     * 保存进度 (默认：UNLOCK 场景)
     */
    private fun saveProgress(itemIndex: Int, rewardCount: Int, scene: Scene = Scene.UNLOCK) {
        // Index and count are written in two separate calls; the date key is not touched here and
        // is only set by the new-day check.
        SPHelperTemp.getInstance().setInt(getItemIndexKey(scene), itemIndex)
        SPHelperTemp.getInstance().setInt(getRewardCountKey(scene), rewardCount)
         // Saves for other scenes post nothing, so observers of unlockCountLiveData see UNLOCK
         // progress only.
         if (scene == Scene.UNLOCK) {
             _unlockCountLiveData.postValue(rewardCount)
         }
    }

    /**
     * 判断当前档位是否还有可用奖励次数
     * @param videoAdList 视频列表
     * @param scene 场景，默认 UNLOCK
     */
    private fun hasAvailableReward(videoAdList: List<VideoAdItem>?, scene: Scene = Scene.UNLOCK): Boolean {
        if (videoAdList.isNullOrEmpty()) {
            LOG.D(TAG, "hasAvailableReward[${scene.key}]: videoAdList.isNullOrEmpty()")
            return false
        }

        var itemIndex = getCurrentItemIndex(scene)
        val rewardCount = getCurrentRewardCount(scene)
        LOG.D(TAG, "hasAvailableReward[${scene.key}]: 当前档位itemIndex:${itemIndex},当前档位已经奖励次数:${rewardCount},所有档位个数${videoAdList.size},所有档位:${videoAdList}")

        // 循环检查，找到第一个 done_status=false 的 item
        while (itemIndex < videoAdList.size && videoAdList[itemIndex].done_status) {
            // The increment sits inside the log string template, so this loop advances only
            // because the message is built; moving or dropping this log line would stop it from
            // advancing.
            LOG.D(TAG, "hasAvailableReward[${scene.key}]: item[${itemIndex++}] done_status=true，跳过,循环下一个档位itemIndex:${itemIndex}")
        }

        // 如果所有 item 都 done_status=true，返回 false
        if (itemIndex >= videoAdList.size) {
            LOG.D(TAG, "hasAvailableReward[${scene.key}]: false - 所有 item 都已完成或超出范围")
            return false
        }

        val currentItem = videoAdList[itemIndex]
        // reward_limit caps the rewards per item; for example, a limit of 3 with a count of 2
        // leaves one reward.
        val hasReward = rewardCount < currentItem.reward_limit

        // 如果当前 item 已用完，检查后续是否有可用的 item
        if (!hasReward) {
            // When the current item is used up, any later item not yet done still counts as
            // available; for example, limits [2,3] at index 0 with count 2 return true because
            // item 1 is open.
            var checkIndex = itemIndex + 1
            while (checkIndex < videoAdList.size) {
                if (!videoAdList[checkIndex].done_status) {
                    LOG.D(TAG, "hasAvailableReward[${scene.key}]: true - 当前 item 已用完，但还有下一个可用 item[$checkIndex]")
                    return true
                }
                checkIndex++
            }
        }

        LOG.D(TAG, "hasAvailableReward[${scene.key}]: $hasReward - itemIndex=$itemIndex, 已领奖次数=${rewardCount}, reward_limit=${currentItem.reward_limit}")
        return hasReward
    }

    /**
     * 增加奖励次数，自动处理档位切换
     * @param videoAdList 视频列表
     * @param scene 场景，默认 UNLOCK
     */
    fun incrementRewardCount(videoAdList: List<VideoAdItem>?, scene: Scene = Scene.UNLOCK): Boolean {
        if (videoAdList.isNullOrEmpty()) {
            LOG.D(TAG, "[${scene.key}]: false - videoAdList is null or empty")
            return false
        }

        var itemIndex = getCurrentItemIndex(scene)
        var rewardCount = getCurrentRewardCount(scene)

        // 循环检查，找到第一个 done_status=false 的 item
        while (itemIndex < videoAdList.size && videoAdList[itemIndex].done_status) {
            LOG.D(TAG, "[${scene.key}]: item[$itemIndex] done_status=true，跳过")
            ++itemIndex
            // Leaving a done item restarts the count for the next one.
            rewardCount = 0
        }

        // 如果所有 item 都 done_status=true，退出
        if (itemIndex >= videoAdList.size) {
            LOG.D(TAG, "[${scene.key}]: false - 已超出所有 item 或都已完成")
            // This saves an index equal to the list size, so later reads start past the end and
            // return false until the daily reset or reset().
            saveProgress(itemIndex, rewardCount, scene)
            LOG.D(TAG, "特殊档位更新[${scene.key}]: 档位itemIndex=$itemIndex, 已奖励次数=$rewardCount")
            return false
        }

        var currentItem = videoAdList[itemIndex]
        // The reward is counted before the limit check, so the reward that reaches the limit moves
        // progress forward.
        rewardCount++

        // 检查当前 item 是否达到上限
        if (rewardCount >= currentItem.reward_limit) {
            LOG.D(TAG, "[${scene.key}]: 当前 item[$itemIndex] 达到上限(${currentItem.reward_limit})，切换到下一个")
            ++itemIndex
            rewardCount = 0

            // 继续检查，找到下一个可用的 item
            while (itemIndex < videoAdList.size && videoAdList[itemIndex].done_status) {
                LOG.D(TAG, "[${scene.key}]: item[$itemIndex] done_status=true，跳过")
                ++itemIndex
            }

            // 如果还有可用的 item，返回 true
            if (itemIndex < videoAdList.size) {
                saveProgress(itemIndex, rewardCount, scene)
                LOG.D(TAG, "档位更新[${scene.key}]: 档位itemIndex=$itemIndex, 已奖励次数=$rewardCount")
                return true
            } else {
                // 没有可用的 item 了
                saveProgress(itemIndex, rewardCount, scene)
                LOG.D(TAG, "特殊档位更新[${scene.key}]: 档位itemIndex=$itemIndex, 已奖励次数=$rewardCount")
                LOG.D(TAG, "[${scene.key}]: - 已用完所有可用 item")
                return false
            }
        }

        // 当前 item 还有剩余次数
        saveProgress(itemIndex, rewardCount, scene)
        LOG.D(TAG, "档位更新[${scene.key}]: 档位itemIndex=$itemIndex, 已奖励次数=$rewardCount")
        return true
    }

    /**
     * 获取当前可用的 VideoAdItem
     */
    fun getCurrentVideoAdItem(videoAdList: List<VideoAdItem>?, scene: Scene = Scene.UNLOCK): VideoAdItem? {
        if (videoAdList.isNullOrEmpty()) {
            return null
        }

        var itemIndex = getCurrentItemIndex(scene)

        // 循环检查，找到第一个 done_status=false 的 item
        while (itemIndex < videoAdList.size) {
            val item = videoAdList[itemIndex]
            if (!item.done_status) {
                LOG.D(TAG, "getCurrentVideoAdItem[${scene.key}]: itemIndex=$itemIndex, item=$item")
                return item
            }
            LOG.D(TAG, "getCurrentVideoAdItem[${scene.key}]: item[$itemIndex] done_status=true，跳过,item=$item")
            ++itemIndex
            // 发现完成，立即更新 SP
            saveProgress(itemIndex, 0, scene)
            LOG.D(TAG, "特殊档位更新[${scene.key}]: 档位itemIndex=$itemIndex, 已奖励次数=$0")
        }

        LOG.D(TAG, "getCurrentVideoAdItem[${scene.key}]: 所有 item 都已完成，返回 null")
        return null
    }

    /**
     * 获取进度信息
     */
    fun getProgressDescription(videoAdList: List<VideoAdItem>?, scene: Scene = Scene.UNLOCK): String {
        val itemIndex = getCurrentItemIndex(scene)
        val rewardCount = getCurrentRewardCount(scene)
        // getOrNull keeps a null list, or an index at or past the end, from throwing; the text
        // then shows a limit of 0 and done_status false.
        val currentItem = videoAdList?.getOrNull(itemIndex)

        return "[${scene.key}]进度: item[$itemIndex] 第${rewardCount}/${currentItem?.reward_limit ?: 0}次, done_status=${currentItem?.done_status ?: false}"
    }

    /**
     * 计算实际可解锁集数：取 unlockEpisodeCount / (总剧集数 - 当前集+1) 二者最小值，至少为 1
     * 例：需 2 集，未解锁剩 1 集 → 1
     * 例：需 2 集，未解锁剩 3 集 → 2
     * 例：需 2 集，未解锁剩 0 集 → 1
     */
    fun calculateActualUnlockCount(currentOrder: Int, totalCount: Int, unlockEpisodeCount: Int): Int {
        // Counts the episodes left from the current one, inclusive. Order 8 of 10 gives 3, so a
        // request for 2 returns 2; order 11 of 10 gives 0, which the floor raises to 1.
        val remaining = if (totalCount > 0 && currentOrder > 0) {
            totalCount - currentOrder + 1
        } else {
            // When either count is zero or negative, the requested number is used, so only it and
            // the floor of 1 apply.
            unlockEpisodeCount
        }
        return minOf(unlockEpisodeCount, remaining).coerceAtLeast(1)
    }

    /**
     * 检查 FeedModeBean 中的 first_retention 是否有可用的激励部分
     */
    fun hasAvailableRetentionReward(
        feedModeBean: FeedModeBean?,
        scene: Scene = Scene.RETENTION_IN_UNLOCK
    ): Boolean {
        // A null link anywhere in this chain gives a null list, which hasAvailableReward treats as
        // no reward.
        val videoAdList = feedModeBean?.retention_conf?.first_retention?.gradient?.video_ad_list
        return hasAvailableReward(videoAdList, scene)
    }

    /**
     * 检查 FeedModeBean 中是否有可用的奖励（解锁弹窗 UNLOCK 场景）
     */
    fun hasAvailableUnlockReward(feedModeBean: FeedModeBean?): Boolean {
        // Only the first item_list entry with a gradient is used; later entries are ignored.
        val videoAdItem = feedModeBean?.item_list?.firstOrNull { it.gradient != null }
        val videoAdList = videoAdItem?.gradient?.video_ad_list
        return hasAvailableReward(videoAdList, Scene.UNLOCK)
    }

    /**
     * 重置指定场景的进度
     */
    fun reset(scene: Scene = Scene.UNLOCK) {
        LOG.D(TAG, "reset[${scene.key}]: 重置视频解锁进度")
        // Index and count are zeroed, but the stored date stays as it is and nothing is posted to
        // unlockCountLiveData, even for UNLOCK.
        SPHelperTemp.getInstance().setInt(getItemIndexKey(scene), 0)
        SPHelperTemp.getInstance().setInt(getRewardCountKey(scene), 0)
    }

    /**
     * 重置所有场景的进度
     */
    fun resetAll() {
        // Loops over every Scene value, so a newly added scene is reset too.
        Scene.values().forEach { reset(it) }
    }

    // ---------- 按日期重置相关 ----------

    /**
     * 获取今天日期字符串
     */
    private fun getTodayDateStr(): String {
        // The day is the local calendar day in the default time zone, formatted as yyyyMMdd; a new
        // formatter is built on each call.
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        return sdf.format(Date())
    }

    /**
     * 检查并在新的一天时重置进度
     */
    private fun checkAndResetIfNewDay(scene: Scene) {
        val lastDate = SPHelperTemp.getInstance().getString(getLastDateKey(scene), "")
        val todayDate = getTodayDateStr()
        // Any mismatch resets, so setting the clock back also clears progress; storing today's
        // date limits the reset to once per day per scene.
        if (lastDate != todayDate) {
            LOG.D(TAG, "checkAndResetIfNewDay[${scene.key}]: 跨天重置，lastDate=$lastDate, todayDate=$todayDate")
            SPHelperTemp.getInstance().setInt(getItemIndexKey(scene), 0)
            SPHelperTemp.getInstance().setInt(getRewardCountKey(scene), 0)
            SPHelperTemp.getInstance().setString(getLastDateKey(scene), todayDate)
        }
    }

    /**
     * 是否升级会员
     * 1. 显示未开通
     * 0. 显示已开通
     */
    fun isStatusVip(): Boolean {
        // The flag is not persisted and does not depend on the scene; it starts as
        // STATUS_SHOW_UNLOCK, so this returns false after a process start until statusTransVip is
        // called.
        return unlock_show_stats == STATUS_SHOW_VIP
    }

    /**
     * 显示升级会员
     */
    fun statusTransVip(){
        unlock_show_stats = STATUS_SHOW_VIP
    }

    /**
     * 显示未开通
     */
    fun statusTransUnlock(){
        unlock_show_stats = STATUS_SHOW_UNLOCK
    }

    // ---------- 底层 key（按 scene 隔离） ----------
    private fun getItemIndexKey(scene: Scene) = "$KEY_ITEM_INDEX" + "_${scene.key}"
    private fun getRewardCountKey(scene: Scene) = "$KEY_REWARD_COUNT" + "_${scene.key}"
    private fun getLastDateKey(scene: Scene) = "$KEY_LAST_DATE" + "_${scene.key}"
}
