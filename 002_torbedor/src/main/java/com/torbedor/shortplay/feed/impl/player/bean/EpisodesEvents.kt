package com.torbedor.shortplay.feed.impl.player.bean

import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.bean.ExternalVideoModel

/** Jump to episode [order] of play [playId]. */
data class JumpToOrderEvent(val playId: String, val order: Int) : EpisodesEvent

/** Open the play's detail page (title tap in the picker). */
object JumpToEpisodesDetailEvent : EpisodesEvent

/** Open the episode picker. */
object OpenSelectOrderDialogEvent : EpisodesEvent

/** Request the episodes around the current one again. */
object RefreshEpisodesEvent : EpisodesEvent

/** The KOC pay dialog was cancelled. */
object KOCDialogCancelEvent : EpisodesEvent

/** The play's price offer for the KOC pay dialog arrived. */
data class KocAmountEvent(val data: FeedModeBean?) : EpisodesEvent

/** An episode was unlocked by a rewarded ad. */
data class EpisodesAdUnlockSuccessEvent(val videoModel: VideoModel?) : EpisodesEvent

/** A rewarded ad ended without unlocking. */
data class EpisodesAdUnlockFailEvent(val videoModel: VideoModel?) : EpisodesEvent

/** A tracking event the page sends with its own page parameters. */
data class EpisodesTrackEvent(
    val eventName: String,
    val videoModel: ExternalVideoModel?,
    val content: String?,
    val resourceId: String,
) : EpisodesEvent

/** The end of an unlock of [orders] of play [playId]. */
open class EpisodesUnlockEvent(open val playId: String, open val orders: List<Int>) : EpisodesEvent

data class EpisodesUnlockSuccess(override val playId: String, override val orders: List<Int>) :
    EpisodesUnlockEvent(playId, orders)

data class EpisodesUnlockFail(override val playId: String, override val orders: List<Int>, val msg: String) :
    EpisodesUnlockEvent(playId, orders)

/** Unlocking by videos gave no reward: the episodes still need an unlock ([feedModeBean] is the offer). */
data class EpisodesNeedAdUnlockFail(
    override val playId: String,
    override val orders: List<Int>,
    val feedModeBean: FeedModeBean?,
) : EpisodesUnlockEvent(playId, orders)
