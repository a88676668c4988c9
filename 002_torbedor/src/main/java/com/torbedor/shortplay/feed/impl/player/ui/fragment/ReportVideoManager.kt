package com.torbedor.shortplay.feed.impl.player.ui.fragment

import com.torbedor.utils.LOG

/** Arguments of a player page that opens the report sheet by itself. */
object VideoPage {
    const val REPORT_AUTO_TRIGGER_REPORT_REASON = "report_auto_trigger_report_reason"
}

/** Where a report sheet was opened from, and the arguments that say what is reported. */
object EnterForm {
    const val KEY_ENTER_FORM = "enter_form"
    const val VALUE_AUTO_TRIGGER_REPORT_ACTION = "auto_trigger_report_action"
    const val KEY_REPORT_VIDEO_TYPE_PARAM = "report_video_type_param"
    const val VALUE_IS_INFORMATION_ERROR = "is_information_error"
    const val VALUE_IS_INFORMATION_AI_ERROR = "is_information_ai_error"
    const val KEY_VERTICAL_NATURE = "vertical_nature"
}

/** What a report sheet reports: the play, why, and where it was opened from. */
data class Param(
    val enterForm: String,
    val reportCode: String,
    val roleId: String,
    val rbid: String,
    val rbiId: String,
    val identifier: String,
    val isInfo: Boolean,
    val isInfoAI: Boolean,
    val traceId: String?,
    val reportId: String,
    val source: String?,
    val sourceType: String?,
    val statId: String?,
    val trackId: String?,
    val vertical: String?,
)

/** Opens a page's report sheet. */
class ReportVideoManager {
    fun showReportVideoType(param: Param) {
        LOG.D("ReportVideoManager", "showReportVideoType $param")
    }
}
