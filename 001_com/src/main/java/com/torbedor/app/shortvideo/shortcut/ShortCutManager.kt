/*
 * Registers four launcher shortcuts on API 25 and above and routes a shortcut launch back to its
 * action. initShortCuts builds each entry through getShortcutInfo and createIntent and records a
 * shared-preferences flag so the list is built once; teenager mode removes the entries and resets
 * that flag. When MainActivity is started by a shortcut, performDispatch finds the shortcut id and
 * doShortcutAction runs it. That run also stores shortCutLabel and may set an operation flag,
 * which is cleared 800 ms later.
 */
package com.torbedor.app.shortvideo.shortcut

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import com.torbedor.app.account.api.account
import com.torbedor.app.shortvideo.R
import com.torbedor.app.shortvideo.event.updateInitAppData
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.main.api.provider.IMainProvider
import com.torbedor.eva.main.api.provider.IMainTabProvider
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider
import com.torbedor.shortplay.mine.api.provider.mine
import com.torbedor.shortplay.operation.api.IOperationCfgProvider
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG
import com.torbedor.utils.db.SPHelperTemp
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ShortCutManager {

    const val TAG = "ShortCutManager"
    const val SHORTCUT_ID_CONTINUE_PLAY = "continue_play"
    const val SHORTCUT_ID_FREE_GET_COIN = "free_get_coin"
    const val SHORTCUT_ID_FEEDBACK = "complaint_feedback"
    const val SHORTCUT_ID_CLEAN_CACHE = "one_key_clean_cache"
    const val SHORTCUT_ACTION_CONTINUE_PLAY =
        "com.xianying.app.shortplay.continue.play"
    const val SHORTCUT_ACTION_FREE_GET_COIN =
        "com.xianying.app.shortplay.free.get.coin"
    const val SHORTCUT_ACTION_FEEDBACK = "com.xianying.app.shortplay.feedback"
    const val SHORTCUT_ACTION_CLEAN_CACHE =
        "com.xianying.app.shortplay.clean.cache"
    const val SHORTCUT_NAME_CONTINUE_PLAY = "继续追剧"
    const val SHORTCUT_NAME_FREE_GET_COIN = "免费领映币"
    const val SHORTCUT_NAME_FEEDBACK = "投诉反馈"
    const val SHORTCUT_NAME_CLEAN_CACHE = "一键清缓存"
    const val SHORTCUT_PARAM_TARGET = "shortcut_target"
    const val SP_KEY_SHORTCUT_INIT = "shortcut_init"

    //已登录时，读取一次后清空
    var shortCutLabel: String? = null
        get() {
            // The stored value is cleared only when the account name is non-empty. If nobody is
            // logged in, each read returns the same label until a read happens after login.
            var label = field
            if (account().getName().length > 0) {
                field = null
            }
            return label
        }

    //已登录时，读取一次后清空
    var tempPushId: String? = null
        get() {
            // Uses the same rule as shortCutLabel: a logged-out read leaves the value in place,
            // and the first logged-in read returns it and clears it.
            var pushId = field
            if (account().getName().length > 0) { // 登录成功
                field = null
            }
            return pushId
        }

    /**
     * Resetting the init flag lets a later initShortCuts call, made outside teenager mode, rebuild
     * the list. Below API 25 the method returns before the flag is touched.
     */
    private fun clearShortcuts(context: Context?) {
        if (Build.VERSION.SDK_INT < 25) {
            return
        }
        //清空所有app动态shortcut
        val shortcutManager = context?.getSystemService(ShortcutManager::class.java)
        shortcutManager?.removeAllDynamicShortcuts()
        //重置sp
        SPHelperTemp.getInstance().setBoolean(SP_KEY_SHORTCUT_INIT, false)
    }

    private fun createIntent(context: Context, act: String, id: String, extras: Bundle?): Intent {
        val intent = Intent()
        //设置action
        intent.action = act
        //设置启动的Activity
        intent.setClass(context, MainActivity::class.java)
        //传递参数用extras,在启动的activity中getIntent进行获取
        val bundle = Bundle()
        // Caller extras are copied first, so the target id written next replaces any same-named
        // key they carry.
        if (extras != null) {
            bundle.putAll(extras);
        }
        bundle.putString(SHORTCUT_PARAM_TARGET, id)
        intent.putExtras(bundle)
        // The launcher starts the activity from outside any task, so NEW_TASK is needed. CLEAR_TOP
        // with SINGLE_TOP reuses a MainActivity already on top instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        return intent
    }

    /**
     * An id that matches no branch changes nothing here, but updateInitAppData is still called.
     */
    private fun doShortcutAction(activity: Activity, shortcutId: String) {
        when (shortcutId) {
            SHORTCUT_ID_CONTINUE_PLAY -> {
                //GlobalScope是指整个应用程序的生命周期
                GlobalScope.launch {
                    continuePlay()
                }
                shortCutLabel = SHORTCUT_NAME_CONTINUE_PLAY
            }
            SHORTCUT_ID_FREE_GET_COIN -> {
                mine().startWelfareWallet()
                // This flag stays true only until the delayed clear that performDispatch posts.
                IOperationCfgProvider.insOrNull()?.setShortCutFlag(true)
                shortCutLabel = SHORTCUT_NAME_FREE_GET_COIN
            }
            SHORTCUT_ID_FEEDBACK -> {
                mine().startFeedbackActivity()
                IOperationCfgProvider.insOrNull()?.setShortCutFlag(true)
                shortCutLabel = SHORTCUT_NAME_FEEDBACK
            }
            SHORTCUT_ID_CLEAN_CACHE -> {
                //GlobalScope是指整个应用程序的生命周期
                GlobalScope.launch {
                    cleanCache()
                }
                shortCutLabel = SHORTCUT_NAME_CLEAN_CACHE
            }
        }
        //强制update一下初始化数据
        updateInitAppData {}
    }

    /**
     * Fallback for intents that lack the target extra. Any other action, or null, gives null, and
     * then dispatch does nothing.
     */
    private fun getShortId(action: String?): String? {
        when (action) {
            SHORTCUT_ACTION_CONTINUE_PLAY -> return SHORTCUT_ID_CONTINUE_PLAY
            SHORTCUT_ACTION_FREE_GET_COIN -> return SHORTCUT_ID_FREE_GET_COIN
            SHORTCUT_ACTION_FEEDBACK -> return SHORTCUT_ID_FEEDBACK
            SHORTCUT_ACTION_CLEAN_CACHE -> return SHORTCUT_ID_CLEAN_CACHE
        }
        return null
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun getShortcutInfo(
        context: Context, action: String, id: String,
        label: String, iconRes: Int?, extras: Bundle?, rank: Int
    ): ShortcutInfo? {
        if (Build.VERSION.SDK_INT < 25) {
            return null
        }
        // The shortcut id also serves as the target extra, so dispatch can rely on either the
        // extra or the action.
        val builder = ShortcutInfo.Builder(context, id)
            .setIntent(createIntent(context, action, id, extras))
            .setShortLabel(label)
            .setLongLabel(label)
            .setRank(rank)
        // A null iconRes builds the entry without an icon.
        if (iconRes != null) {
            builder.setIcon(Icon.createWithResource(context, iconRes))
        }
        return builder.build()

    }

    internal fun goEpisodesPlay(videoModel: VideoModel?) {
        videoModel?.run {
            // A missing collection falls back to episode order 1 and an empty play id.
            val playId = collectionInfo?.playId ?: ""
            val order = collectionInfo?.order ?: 1
            IPlayerProvider.insOrNull()?.goEpisodesPlay(order, playId, Bundle().apply {
                putString("from_scene", "shortcut")
                putLong(
                    "feed_now_video_progress",
                    (this@run as? ExternalVideoModel)?.watchProgress ?: 0L
                )
            })
            // The outer Main tab is switched first, then the recommend feed inside it.
            IMainTabProvider.insOrNull()
                ?.setCurTabIndex(IMainTabProvider.Tab.MainRecommend.index, IMainTabProvider.Tab.Main)
            IMainTabProvider.insOrNull()
                ?.setCurTabIndex(
                    IMainTabProvider.Tab.MainRecommendFeed.index,
                    IMainTabProvider.Tab.MainRecommend
                )
        } ?: let {
            // When there is no model, the store tab is shown instead of playback.
            IMainTabProvider.insOrNull()
                ?.setCurTabIndex(IMainTabProvider.Tab.MainStore.index, IMainTabProvider.Tab.Main)
        }
    }

    @SuppressLint("ufoApplySharedPref")
    fun initShortCuts(context: Context?) {
        if (Build.VERSION.SDK_INT < 25) {
            return
        }
        // This check runs before the init flag, so turning on teenager mode removes shortcuts even
        // after they were built.
        val teenagerMode = IMainProvider.insOrNull()?.isInTeenagerMode ?: false
        if (teenagerMode) {
            clearShortcuts(context)
            return
        }
        if (SPHelperTemp.getInstance().getBoolean(SP_KEY_SHORTCUT_INIT, false)) {
            return
        }
        // The context null check comes after the flag check, so a null context before the first
        // build leaves the flag false and a later call retries.
        if (context == null) {
            return
        }
        LOG.D(TAG, "init")
        // Ranks 0 to 3 set the launcher order: continue-play first, clean-cache last. The list
        // order passed below does not affect that.
        val continueIntent = getShortcutInfo(
            context, SHORTCUT_ACTION_CONTINUE_PLAY, SHORTCUT_ID_CONTINUE_PLAY,
            SHORTCUT_NAME_CONTINUE_PLAY, R.drawable.shortcut_continue_play, null, 0
        )
        val coinIntent = getShortcutInfo(
            context, SHORTCUT_ACTION_FREE_GET_COIN, SHORTCUT_ID_FREE_GET_COIN,
            SHORTCUT_NAME_FREE_GET_COIN, R.drawable.shortcut_free_get_coin, null, 1
        )
        val feedbackIntent = getShortcutInfo(
            context, SHORTCUT_ACTION_FEEDBACK, SHORTCUT_ID_FEEDBACK,
            SHORTCUT_NAME_FEEDBACK, R.drawable.shortcut_feedback, null, 2
        )
        val cleanCacheIntent = getShortcutInfo(
            context, SHORTCUT_ACTION_CLEAN_CACHE, SHORTCUT_ID_CLEAN_CACHE,
            SHORTCUT_NAME_CLEAN_CACHE, R.drawable.shortcut_clean_cache, null, 3
        )
        context.getSystemService(ShortcutManager::class.java)
            .setDynamicShortcuts(listOf(cleanCacheIntent, feedbackIntent, coinIntent, continueIntent))
        // The flag is set only after setDynamicShortcuts returns.
        SPHelperTemp.getInstance().setBoolean(SP_KEY_SHORTCUT_INIT, true)
    }

    fun performDispatch(activity: Activity, intent: Intent?) {
        // 优先使用透传参数，取不到再根据action区分
        val shortcutId = intent?.extras?.getString(SHORTCUT_PARAM_TARGET)
            ?: getShortId(intent?.action)
        if (null != shortcutId) {
            doShortcutAction(activity, shortcutId)
            // 延迟清除shortcut标记
            HandlerUtil.postDelay(800) {
                IOperationCfgProvider.insOrNull()?.clearShortCutFlag()
            }
        }
    }
}
