package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.text.TextUtils
import android.widget.PopupWindow
import android.widget.TextView
import com.torbedor.app.account.api.account
import com.torbedor.app.account.api.isLogin
import com.torbedor.app.track.ITrackPage
import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.hoist.api.IHoistProvider
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.feed.impl.player.bean.PlayEndClickEvent
import com.torbedor.shortplay.feed.impl.player.provider.FeedProviderImpl
import com.torbedor.shortplay.feed.impl.player.utils.PlaySpeedRecordUtils
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel
import com.torbedor.shortplay.push.api.PushJump
import com.torbedor.shortplay.push.api.reportTechTracePlayerBehavior
import com.torbedor.shortplay.push.api.provider.IPushCfgProvider
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG
import com.torbedor.utils.ToastUtil
import org.json.JSONObject

@Module("feed")
@Route(path = "/plugin/MAIN/feed/VideoDetailFeedFragment")
class EpisodesDetailsFeedFragment : BaseRedPackAndAdFragment<EpisodesDetailsFeedViewModel>(), ITrackPage {

	companion object

	private var isVip = false
	private var isLogin = false

	private var initialFirstPlayOrder = 0

	override fun vmClazz(): Class<EpisodesDetailsFeedViewModel> {
		return EpisodesDetailsFeedViewModel::class.java
	}

	internal var tvSpeedSet: TextView? = null
	internal var speedPop: PopupWindow? = null
	internal var isTF: Boolean = false

	private var currentVideoModel: ExternalVideoModel? = null

	fun switchSpeed(speed: Float, isDefault: Boolean = false) {
		speedPop?.dismiss()
		// A default speed (isDefault) is applied silently, with no tracking, no toast and no
		// user-state update.
		if (!isDefault) {
			trackClickSpeedItem(speed.toString())
		}
		val cacheSpeed = PlaySpeedRecordUtils.getCurrentSpeed()
		if (cacheSpeed != speed) {
			PlaySpeedRecordUtils.setCurrentSpeed(speed)
			// Restarting duration tracking splits playback time at the speed change.
			durationTrack?.pause()
			durationTrack?.start(currentPlayVideoData?.vid)
			if (!isDefault) {
				ToastUtil.centerShow("倍速已切换到${speed}X")
				viewModel?.updateUserSpeedState(speed)
			}
			videoSceneView?.pageView()?.player
			val player = videoSceneView?.pageView()?.controller()?.let {
				it.player()
			}
			if (player?.speed != PlaySpeedRecordUtils.getCurrentSpeed()) {
				player?.speed = PlaySpeedRecordUtils.getCurrentSpeed()
			}
		}
	}

	/**
	 * 重新拉取数据，因为可能从充值回来
	 */
	private fun syncIfNeed() {
		val account = account()
		// A change in login or VIP state needs a full reload. Otherwise a return from payment only
		// refreshes an episode that was not playable (canPlay != 1).
		if (isLogin != account.isLogin || isVip != account.isVip()) {
			startRequestPlayVideos()
		} else {
			if (isGotoPay) {
				//充会员返回，重新请求接口
				currentVideoModel?.also {
					if (it.canPlay != 1)
						viewModel?.rechargeAfter(it)
				}
			}
		}
		updateUserStatus()
		// Cleared in both branches, so one payment return triggers at most one refresh.
		isGotoPay = false
	}

	private fun toastNotTryOrWatch(videoModel: ExternalVideoModel) {
		LOG.D(
			"付费点会员激励视频",
			"toastNotTryOrWatch: 被调用, canPlay=${videoModel.canPlay}, collectionTryType=${videoModel.collectionTryType}, tryType=${videoModel.tryType}"
		)
		// 0.8 * 1000 gives the Double 800.0, and the toast gets it as 800 ms. Try types other than
		// 1 and 2 show nothing.
		val defaultDuration = 0.8 * 1000L
		when (videoModel.collectionTryType) {
			2 -> {
				val tip = "本集不支持试看"
				ToastUtil.centerShow(tip, defaultDuration.toLong())
				trackTryListenOrWatchEvent(tip, tip, videoModel)
			}

			1 -> {
				val tip = "本集不支持试听"
				ToastUtil.centerShow(tip, defaultDuration.toLong())
				trackTryListenOrWatchEvent(tip, tip, videoModel)
			}
		}
	}


	internal var currentPlayId: String = ""

	/**
	 * 投放埋点上报，并记录当前投放事件及结果。
	 *
	 * reqResult: success / fail
	 * errorCode: 失败时的错误码，成功时为空
	 * errMsg: 失败时的错误描述，成功时为空
	 * 同时附带当前剧集的 juji_id、juji_name
	 */
	private fun touFangEvent(eventName: String, reqResult: String, errorCode: String = "", errMsg: String = "") {
		IHoistProvider.insOrNull()?.let { provider ->
			toufangCurrent = eventName
			toufangStatus = reqResult
			provider.sendEvent(eventName, reqResult, errorCode, errMsg) {
				val model = currentShowVideoData as? ExternalVideoModel
				model ?: return@sendEvent
				// The episode fields are added only for an ExternalVideoModel, and JSON errors are
				// swallowed.
				kotlin.runCatching {
					put("juji_id", model.juJiId.toString())
					put("juji_name", model.episodesJuJiName)
				}
			}
		}
	}

	/**
	 * 用户主动退出播放页时上报投放失败事件
	 */
	private fun toufangBack() {
		if (!isTF) return
		if (currentPlayVideoData == null) return
		// The stage that failed follows the last recorded event. A successful start or get stage
		// means the failure was before the first frame (xy10009). Otherwise it is the start stage
		// (xy10008). Other events send nothing.
		when {
			TextUtils.equals(toufangCurrent, "task_toufang_startplay")
					|| TextUtils.equals(toufangCurrent, "task_toufang_getplay") -> {
				if (TextUtils.equals(toufangStatus, "success")) {
					touFangEvent("task_toufang_fistframeplay", "fail", "xy10009", "用户主动退出播放页")
				} else {
					touFangEvent("task_toufang_startplay", "fail", "xy10008", "用户主动退出播放页")
				}
			}

			TextUtils.equals(toufangCurrent, "task_toufang_openplay") -> {
				touFangEvent(
					"task_toufang_startplay",
					"fail",
					"xy10008",
					"用户主动退出播放页"
				)
			}
		}

	}

	//操作-返回
	private fun trackClickBack(fromSystem: Boolean) {
		val viewTrack = mViewTrack as ITrackable
		val json = JSONObject()
		putIfAbsent(json, "xianying_track", "播放器")
		if (fromSystem) {
			putIfAbsent(json, "position", "左滑")
			putIfAbsent(json, "content", "滑动")
			putIfAbsent(json, "slide_type", "slideleft")
		} else {
			putIfAbsent(json, "position", "返回")
			putIfAbsent(json, "content", "返回")
		}
		if ((currentShowVideoData as? ExternalVideoModel)?.canPlay == 2) {
			kotlin.runCatching {
				// putIfAbsent would keep the "position" set above, so a direct put is needed for
				// an episode with canPlay == 2 to be reported as "解锁模块".
				json.put("position", "解锁模块")
			}
		}
		putVideoModelIfAbsent(json, currentShowVideoData as? ExternalVideoModel)
		viewTrack.doTrackEvent("click_play_content", json)
	}

	/**
	 * 点击完播的单个剧集
	 */
	fun trackClickPlayEndItem(event: PlayEndClickEvent) {
		// Automatic play-end selections are not clicks and are not tracked.
		if (event.auto) {
			return
		}
		val viewTrack = mViewTrack as ITrackable
		val json = JSONObject()
		putIfAbsent(json, "xianying_track", "播放器")
		putIfAbsent(json, "position", "完播模块")
		putIfAbsent(json, "duanju_id", event.data.id)
		putIfAbsent(json, "duanju_name", event.data.name)
		putIfAbsent(json, "main_duanju_id", currentPlayId)
		putIfAbsent(json, "main_duanju_name", viewModel?.getPlayInfoPageData(currentPlayId)?.name)
		viewTrack.doTrackEvent("click_play_content", json)
	}

	//点击倍速
	private fun trackClickSpeedBtn() {
		val viewTrack = mViewTrack as ITrackable
		val json = JSONObject()
		putIfAbsent(json, "xianying_track", "播放器")
		putIfAbsent(json, "position", "倍速按钮")
		putIfAbsent(json, "content", tvSpeedSet?.text?.toString())
		putVideoModelIfAbsent(json, currentShowVideoData as? ExternalVideoModel)
		viewTrack.doTrackEvent("click_play_content", json)
	}

	//点击倍速档位
	private fun trackClickSpeedItem(speed: String) {
		val viewTrack = mViewTrack as ITrackable
		val json = JSONObject()
		putIfAbsent(json, "xianying_track", "播放器")
		putIfAbsent(json, "position", "倍速设置")
		putIfAbsent(json, "content", speed)
		putVideoModelIfAbsent(json, currentShowVideoData as? ExternalVideoModel)
		viewTrack.doTrackEvent("click_play_content", json)
	}

	private var canTrackEnterPage = true

	private fun trackEnterPage(vodItem: VodItem) {
		if (!isResumed) {
			return
		}
		if (!canTrackEnterPage) {
			return
		}
		val videoModel = vodItem as? ExternalVideoModel ?: return

		val viewTrack = mViewTrack as ITrackable

		val json = JSONObject()
		putIfAbsent(json, "xianying_track", "播放器")
		putVideoModelIfAbsent(json, videoModel)
		val requestId = viewModel?.chainIds?.get(videoModel.collectionInfo?.playId)
		putIfAbsent(json, "request_id", requestId)

		val pushJump = IPushCfgProvider.insOrNull()
		if (pushJump != null) {
			if (pushJump.getPushJumpTarget() == PushJump.TargetPage.player) {
				kotlin.runCatching {
					json.put("is_pushin", true)
				}
				putIfAbsent(json, "push_type", pushJump.getPushType())
				putIfAbsent(json, "push_id", pushJump.getPushID())
				putIfAbsent(json, "copy_writing_id", pushJump.copyWritingId)
				// The jump target is cleared after the first report, so a later entry is not
				// attributed to the same push.
				pushJump.clearJumpTarget()
			}

			if (FeedProviderImpl.isPush(from)) {
				pushJump.getPushData()?.reportTechTracePlayerBehavior("曝光")
			}
		}
		// This only fills the key when the push branch did not already set it to true, so a push
		// entry is never overwritten.
		putIfAbsent(json, "is_pushin", false)
		viewTrack.doTrackEvent("enter_play_page", json)
		// Together with the resume check, this makes the page-enter event fire once per fragment,
		// even if the player moves to other items.
		canTrackEnterPage = false
	}

	fun trackGetSpeedInfo(speed: Float) {
		videoSceneView?.pageView()?.post {
			// initialFirstPlayOrder is 1-based: an order of 3 reads adapter item 2. When it is 0
			// or less, the pager's current item is used.
			val position = if (initialFirstPlayOrder > 0) {
				initialFirstPlayOrder - 1
			} else {
				videoSceneView?.pageView()?.mViewPager?.currentItem ?: 0
			}
			val videoModel: ExternalVideoModel? = videoSceneView?.pageView()?.adapter?.items?.getOrNull(position) as? ExternalVideoModel
			LOG.D("EpisodesDetailsFeedFragment", "trackGetSpeedInfo speed:$speed videoModel:$videoModel")
			if (videoModel == null) {
				LOG.D("EpisodesDetailsFeedFragment", "trackGetSpeedInfo videoModel is null")
				// The adapter has no item yet, so the report is postponed. trackGetVideoItem sees
				// this flag and calls this method again once.
				isSpeedTrackCallbackActive = true
				return@post
			} else {
				LOG.D("EpisodesDetailsFeedFragment", "trackGetSpeedInfo videoModel is not null")
			}
			val viewTrack = mViewTrack as ITrackable
			val json = JSONObject()
			putIfAbsent(json, "position", "默认倍速")
			putIfAbsent(json, "content", "${speed}" + "默认")
			putVideoModelIfAbsent(json, videoModel)
			viewTrack.doTrackEvent("task_multiple_speed", json)
		}
	}

	private var isSpeedTrackCallbackActive = false
	private fun trackGetVideoItem(vodItem: VodItem) {
		HandlerUtil.postDelay(10) {
			val videoModel: ExternalVideoModel = (vodItem as? ExternalVideoModel) ?: return@postDelay
			// The flag is reset before the call, so a pending speed report is retried at most once
			// per failed attempt.
			if (isSpeedTrackCallbackActive) {
				isSpeedTrackCallbackActive = false
				trackGetSpeedInfo(PlaySpeedRecordUtils.getCurrentSpeed())
			}

			// Without a request id for this playId no controller event is sent.
			val activeId = viewModel?.chainIds?.get(videoModel.collectionInfo?.playId)
					?: return@postDelay
			IHoistProvider.insOrNull()?.sendEvent(
				"task_play_controller",
				"activeId" to activeId,
				"eventType" to "10",//进入剧集
				"bzToken" to videoModel.bzToken,
			)
		}
	}

	private var isGotoPay = false

	var toufangCurrent = ""
	var toufangStatus = ""
}
