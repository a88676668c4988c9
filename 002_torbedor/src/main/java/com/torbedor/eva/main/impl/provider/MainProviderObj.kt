/*
 * Serves as the main module's provider singleton that other modules reach through the main
 * provider interface. Teenager-mode calls and app init config are passed on to TeenagerManager and
 * AppInitConfigProvider. Theater bubble text and theater external info sit in LiveData and
 * StateFlow holders that callers update and observe. Red-dot flows for the mine tab are registered
 * into a list and merged into one eagerly shared Boolean. Collect-state changes are pushed onto
 * the LikeOrCollectObserver subject, and startFragment opens a plugin activity that hosts a
 * fragment by path.
 */
package com.torbedor.eva.main.impl.provider

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.qihoo360.replugin.RePlugin
import com.torbedor.base.observer.LikeOrCollectObservableBean
import com.torbedor.base.observer.LikeOrCollectObserver
import com.torbedor.base.provider.IApplicationProvider
import com.torbedor.eva.hoist.api.IHoistProvider
import com.torbedor.eva.main.api.bean.AppInitConfig
import com.torbedor.eva.main.api.bean.AppStrategyCfg
import com.torbedor.eva.main.api.bean.TheaterExternalInfo
import com.torbedor.eva.main.api.provider.IMainProvider
import com.torbedor.eva.main.api.provider.mainCfgOrNull
import com.torbedor.eva.main.impl.privacy.trackPrivacyEvent
import com.torbedor.eva.main.impl.teenager.TeenagerManager
import com.torbedor.eva.main.impl.view.FragmentContainerActivity
import com.torbedor.router.api.insOrNull
import com.torbedor.shortplay.feed.api.provider.playerProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import org.json.JSONObject
import java.lang.ref.WeakReference

object MainProviderObj : IMainProvider {

    /**
     * Holds every registered red-dot source in order of registration; duplicates are kept because
     * registration only appends.
     */
    private val _redDotMineTabFlowSources =
        MutableStateFlow<List<Flow<Boolean>>>(emptyList())

    /**
     * 个人中心tab是否展示红点
     */
    var redDotVisible: Flow<Boolean> =
        _redDotMineTabFlowSources.transformLatest { flowSources ->
            emitAll(flowSources.combineAll { it.any { it == true } })
        }.stateIn(
            scope = CoroutineScope(Dispatchers.IO),
            started = SharingStarted.Eagerly,
            initialValue = false,
        )

    override var mainActivity: WeakReference<Activity>? = null

    /**
     * 主tab剧场起始位置下标赋值为0
     */
    internal val mainTabIndex = MutableLiveData<Int>(0)
    /**
     * 剧场推荐tab下表从1开始
     */
    internal val mainRecommendTabIndex = MutableLiveData<Int>(1)

    override fun changeTab(tabIndex: Int, bundle: Bundle?) {}

    override fun goFeature(activity: Activity) {}

    override fun enterTeenagerMode() {
        TeenagerManager.enterTeenagerMode()
    }

    override fun exitTeenagerMode() {
        TeenagerManager.exitTeenagerMode()
    }

    override fun isInTeenagerMode(): Boolean = TeenagerManager.isInTeenagerMode()

    override val appInitConfigFlow: StateFlow<AppInitConfig?> = AppInitConfigProvider.appInitConfigFlow_

    override val appStrategyConfig: AppStrategyCfg?
        get() = AppInitConfigProvider.localAppInitConfig?.appStrategyCfg

    private val _theaterBubbleText = MutableLiveData<String?>()
    val theaterBubbleText: LiveData<String?> = _theaterBubbleText

    /**
     * postValue can be called from any thread and is delivered on the main thread; when several
     * posts come before delivery, observers see only the last one.
     */
    fun updateTheaterBubbleText(theaterBubbleText: String?) {
        _theaterBubbleText.postValue(theaterBubbleText)
    }

    private val _theaterExternalInfo: MutableStateFlow<TheaterExternalInfo?> = MutableStateFlow(null)

    val theaterExternalInfo: StateFlow<TheaterExternalInfo?> = _theaterExternalInfo.asStateFlow()

    override fun updateTheaterExternalInfo(info: TheaterExternalInfo?) {
        _theaterExternalInfo.value = info
    }

    /**
     * Marks the current info as having shown its bubble by atomically copying it; when no info is
     * set, the value stays null.
     */
    override fun hideTheaterBubble() {
        _theaterExternalInfo.update {
            it?.copy(isTheaterBubbleShowed = true)
        }
    }

    fun isInWhiteChannelList() = TeenagerManager.isInWhiteChannelList()

    fun notifyVisitorRegisterSuccess() {
        mainCfgOrNull()?.notifyVisitorRegisterSuccess()
        IHoistProvider.insOrNull()?.getVisitorId()
    }

    suspend fun requestAppInitConfig() {
        AppInitConfigProvider.requestAppInitConfig()
    }

    /**
     * 刷新收藏状态数据回调给短突详情
     */
    fun refreshCollectData(isCollected: Boolean, shortPlayData: JSONObject?) {
        // With no play data, a bean of type 3 with state -1 and no model is emitted at once, on
        // the caller's thread.
        if (shortPlayData == null) {
            LikeOrCollectObserver.getInstance()
                .subject
                .onNext(
                    LikeOrCollectObservableBean(
                        3,
                        -1,
                        null
                    )
                )
        } else {
            /* 包装数据并跟新状态 */
            val shortPlayID = shortPlayData.optString("id")
            // The video model lookup runs on IO, so the emission comes later and on a background
            // thread. For example, isCollected = true emits type 2 with state 1, and false emits
            // state 2.
            GlobalScope.launch(Dispatchers.IO) {
                val videoModel = shortPlayID.run {
                    playerProvider()
                        .getVideoModelById(this)
                }
                LikeOrCollectObserver.getInstance().subject.onNext(
                    LikeOrCollectObservableBean(
                        2,
                        if (!isCollected) 2 else 1,
                        videoModel
                    )
                )
            }
        }
    }

    override fun registerRedDotMineTabFlowSource(flow: Flow<Boolean>) {
        // Appending makes a new list, which makes redDotVisible switch to a combination that
        // includes this flow; the returned list is not used.
        _redDotMineTabFlowSources.updateAndGet {
            it + flow
        }
    }

    fun startFragment(context: Context, path: String, bundle: Bundle?) {
        // Returns without doing anything when no application provider is registered at this path;
        // otherwise the alias "MAIN" resolves to the plugin name.
        val pluginName =
            (com.torbedor.router.api.insOrNull<IApplicationProvider>("/main/main/Application") ?: return).getPluginNameByAlias(
                "MAIN"
            )
        val intent =
            RePlugin.createIntent(pluginName, FragmentContainerActivity::class.java.getName())
        with(intent) {
            putExtra("extra_fragment_path", path)
            // NEW_TASK lets the activity start from a Context that is not an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            bundle?.let {
                // The extras are added after the path, so a bundle holding "extra_fragment_path"
                // would replace the path set above.
                putExtras(it)
            }
        }
        RePlugin.startActivity(context, intent)
    }

    override fun supplementPrivacyEvent() {
        trackPrivacyEvent()
    }

}
