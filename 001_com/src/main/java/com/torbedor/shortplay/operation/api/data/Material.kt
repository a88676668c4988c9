/*
 * Holds one operation material as a Parcelable data record, with a type string, short-play
 * details, image and button assets, texts, a landing URL and popup settings. Its helpers read
 * those fields to decide whether the material is a short play, to add the material id to a web
 * landing URL and to load its image into a view. Image loading takes the GIF path only when
 * img_type is exactly "image/gif" and uses the general image loader otherwise. All properties are
 * mutable, so any holder can change a shared instance after it is built or unparcelled.
 */
package com.torbedor.shortplay.operation.api.data

import android.os.Parcelable
import android.widget.ImageView
import com.torbedor.base.appendParams
import com.torbedor.base.loadGifByCoil
import com.torbedor.imageloader.loadImage
import com.torbedor.imageloader.strategy.OnImageListener
import com.torbedor.shortplay.feed.api.bean.FeedModelDialogBean
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Material(
    var id: Int = 0,
    var strategy_id: Int = 0,
    var strategy_scene_name: String? = null,
    var strategy_resource_name: String? = null,
    var material_type: String? = null,
    var short_play_source: Int = 0,
    var short_play_id: String? = null,
    var short_play_name: String? = null,
    var short_play_tag: String? = null,
    var cover_url: String? = null,
    var img_uri: String? = null,
    var img_type: String? = null,
    var button_img_url: String? = null,
    var button_img_type: String? = null,
    var cash_desk_id: String? = null,
    var main_title: String? = null,
    var sub_title1: String? = null,
    var sub_title2: String? = null,
    var sub_title3: String? = null,
    var button_text: String? = null,
    var landing_url: String? = null,
    var button_select: Boolean = false,
    var text_content: String? = null,
    var sort: Int = 0,
    var show_layer: Boolean = false,
    var layer_main_title: String? = null,
    var layer_sub_title: String? = null,
    var layer_time: Int = 3,
    var cashier_id: String? = null,
    var show_retention_popup: Boolean = false,//是否开启挽留弹窗
    var popup_countdown_seconds: Int = 0, //物料挽留弹窗的倒计时时间，单位秒
    var checkout_counter: FeedModelDialogBean? = null,
) : Parcelable {

    /**
     * The constants are the known values of material_type; the code in this class never reads
     * material_type, so none of them drives a choice here.
     */
    companion object {
        /**
         * 图片
         */
        const val MATERIAL_TYPE_IMG: String = "img"

        /**
         * 普通图文资源
         */
        const val MATERIAL_TYPE_TEXT: String = "text"

        /**
         * 短剧
         */
        const val MATERIAL_TYPE_SHORT_PLAY: String = "shortplay"
        /**
         * 收银台
         */
        const val MATERIAL_TYPE_CASH_DESK: String = "cashdesk"

        const val MATERIAL_TYPE_OTHER: String = "other"
    }

    /**
     * Only a non-empty short_play_id counts, whatever material_type holds: a material typed "img"
     * with short_play_id "12" returns true, while one typed "shortplay" with an empty id returns
     * false.
     */
    fun isShortPlay(): Boolean = !short_play_id.isNullOrEmpty()

    /** No material type names a novel, so no material is one. */
    val isNovel: Boolean get() = false

    /** No material type names a chapter, so no material is one. */
    val isChapter: Boolean get() = false

    /**
     * Only a landing_url starting with "http" gets the parameter. With key "mid" and id 7, "mid=7"
     * is passed to appendParams. A null or non-http URL comes back unchanged.
     */
    fun landingUrlWithId(key: String): String? {
        val oldUrl = landing_url
        if (oldUrl != null && oldUrl.startsWith("http")) {
            val params = "$key=${id}"
            return oldUrl.appendParams(params)
        }
        return landing_url
    }

    /**
     * For GIFs the caller's listener is wrapped in ImageGifListener with the view. Any Throwable
     * from either call is caught, so nothing reaches the caller.
     */
    fun loadImage(imageView: ImageView, listener: OnImageListener? = null) {
        try {
            if ("image/gif" == img_type) {
                imageView.loadGifByCoil(
                    imageView.context,
                    img_uri,
                    ImageGifListener(imageView, listener)
                )
            } else {
                imageView.loadImage(img_uri, null, listener)
            }
        } catch (t: Throwable) {
            // image loading failures are ignored
        }
    }

    /**
     * This replaces the generated data-class toString and prints one field per line. It leaves out
     * strategy_scene_name, strategy_resource_name, sub_title3, cashier_id, the retention popup
     * settings and checkout_counter.
     */
    override fun toString(): String {
        return "id:$id strategy_id:$strategy_id\n" +
                "material_type:$material_type\n" +
                "short_play_source:$short_play_source\n" +
                "short_play_id:$short_play_id\n" +
                "short_play_name:$short_play_name\n" +
                "short_play_tag:$short_play_tag\n" +
                "cover_url:$cover_url\n" +
                "img_uri:$img_uri\n" +
                "img_type:$img_type\n" +
                "button_img_url:$button_img_url\n" +
                "button_img_type:$button_img_type\n" +
                "cash_desk_id:$cash_desk_id\n" +
                "main_title:$main_title\n" +
                "sub_title1:$sub_title1\n" +
                "sub_title2:$sub_title2\n" +
                "button_text:$button_text\n" +
                "landing_url:$landing_url\n" +
                "button_select:$button_select\n" +
                "text_content:$text_content\n" +
                "sort:$sort\n" +
                "show_layer:$show_layer\n" +
                "layer_main_title:$layer_main_title\n" +
                "layer_sub_title:$layer_sub_title\n" +
                "layer_time:$layer_time\n"
    }

}
