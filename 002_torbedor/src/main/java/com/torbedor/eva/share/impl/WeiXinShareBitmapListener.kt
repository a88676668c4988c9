package com.torbedor.eva.share.impl

import android.content.Context
import android.graphics.Bitmap
import com.torbedor.eva.share.api.ShareBean
import com.torbedor.eva.share.api.ShareEventListener
import com.torbedor.imageloader.strategy.OnBitmapListener

/** Sends the share to a WeChat chat once its image has loaded (without it when the load failed). */
open class WeiXinShareBitmapListener(
    private val context: Context,
    private val shareBean: ShareBean,
    private val listener: ShareEventListener?,
    private val isWeiXinCircle: Boolean = false,
) : OnBitmapListener {
    override fun onSuccess(bitmap: Bitmap?) {
        WXShare.shareToWeiXin(context, shareBean, bitmap, isWeiXinCircle, listener)
    }

    override fun onFail(msg: String?) {
        WXShare.shareToWeiXin(context, shareBean, null, isWeiXinCircle, listener)
    }
}

/** Sends the share to WeChat Moments once its image has loaded. */
class WeiXinCircleShareBitmapListener(context: Context, shareBean: ShareBean, listener: ShareEventListener?) :
    WeiXinShareBitmapListener(context, shareBean, listener, true)
