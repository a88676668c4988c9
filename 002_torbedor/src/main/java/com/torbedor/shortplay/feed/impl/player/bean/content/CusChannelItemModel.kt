package com.torbedor.shortplay.feed.impl.player.bean.content

import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.annotations.SerializedName

/** A theater channel as the server sends it: its tab (title or icons) and page background. */
data class CusChannelItemModel(
    @SerializedName("key") @JSONField(name = "key") var key: String? = null,
    @SerializedName("title") @JSONField(name = "title") var title: String? = null,
    @SerializedName("url") @JSONField(name = "url") var url: String? = null,
    @SerializedName("icon") @JSONField(name = "icon") var icon: String? = null,
    @SerializedName("cate_ids") @JSONField(name = "cate_ids") var cateIds: String? = null,
    @SerializedName("background_img") @JSONField(name = "background_img") var backgroundImg: String? = null,
    /** "light": white tab titles over a dark background; anything else: dark titles. */
    @SerializedName("ui_style") @JSONField(name = "ui_style") var uiStyle: String? = null,
    @SerializedName("check_icon") @JSONField(name = "check_icon") var checkIcon: String? = null,
    @SerializedName("uncheck_icon") @JSONField(name = "uncheck_icon") var unCheckIcon: String? = null,
    @SerializedName("check_icon_width") @JSONField(name = "check_icon_width") var checkIconWidth: Int? = null,
    @SerializedName("check_icon_height") @JSONField(name = "check_icon_height") var checkIconHeight: Int? = null,
    @SerializedName("uncheck_icon_width") @JSONField(name = "uncheck_icon_width") var unCheckIconWidth: Int? = null,
    @SerializedName("uncheck_icon_height") @JSONField(name = "uncheck_icon_height") var unCheckIconHeight: Int? = null,
)

/** The server's channel behind a content-store channel, when it came from the theater. */
fun com.torbedor.app.contentstore.model.local.LocalChannelItemModel.getOrigin(): CusChannelItemModel? =
    custImpModel as? CusChannelItemModel
