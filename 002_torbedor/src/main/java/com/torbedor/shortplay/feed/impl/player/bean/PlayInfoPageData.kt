/*
 * Carries one play-info page's data in a single mutable data class: id, name and cover fields, a
 * list of VideoModel entries, Collect, Vip and VirtualAccount objects, and a Float multiple_speed.
 */
package com.torbedor.shortplay.feed.impl.player.bean

import com.torbedor.app.vod.scene.data.model.Collect
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.bean.Vip
import com.torbedor.base.bean.VirtualAccount

/**
 * Every property has a default, so a no-argument instance can be created; nullable references
 * start as null, while the other numbers start at 0, -1, 2 or 1.0f.
 */
data class PlayInfoPageData(
    var id:Int = 0,
    var  name:String? = null,
    var complete_status:Int = -1,
    var  cover:String? = null,//封面
    var  start_charge_point:Int = -1,
    var  collect:Collect? = null,
    var  vip: Vip? = null,
    var  virtual_account: VirtualAccount? = null,
    var current_count:Int? = null,
    var target_count:Int = 0 ,
    var videos:List<VideoModel>? = null,
    var fee_mode:Int = 2,
    var black_vip_type:Int = 2,
    var zy_record_numer: String? = null,
    var multiple_speed:Float = 1.0f,

    )
