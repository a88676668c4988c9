/*
 * Shares a web page to a WeChat chat or timeline through the WeChat open SDK, using one IWXAPI
 * that is created and registered lazily on the first share call. Both entry points check that
 * WeChat is installed, then load the share image asynchronously and hand it to a listener. The
 * five-argument shareToWeiXin builds the message with a compressed thumbnail, picks the scene and
 * reports success or failure from sendReq.
 */
package com.torbedor.eva.share.impl

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.qihoo360.replugin.RePlugin
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.torbedor.eva.share.api.ShareBean
import com.torbedor.eva.share.api.ShareEventListener
import com.torbedor.imageloader.ZYImageLoader
import com.torbedor.shortplay.mine.api.provider.mineCfgOrNull
import com.torbedor.utils.LOG
import com.torbedor.utils.ToastUtil

import java.io.ByteArrayOutputStream

object WXShare {

    /**
     * Null until the first share call, and never cleared afterwards.
     */
    private var api: IWXAPI? = null

    private fun regToWx(context: Context) {
        val provider = mineCfgOrNull()
        // The app id comes from the mine config provider and is null when no provider is
        // available; it is passed on unchanged.
        val appId = provider?.wxAppId
        api = WXAPIFactory.createWXAPI(context, appId, true)
        api?.registerApp(appId)
    }

    fun shareToWeiXin(context: Context, shareBean: ShareBean?, shareEventListener: ShareEventListener?) {
        if (api == null) {
            regToWx(context)
        }

        // Only a definite false blocks sharing; with a null api the comparison is false and the
        // flow continues.
        if (api?.isWXAppInstalled == false) {
            ToastUtil.centerShow("暂时只支持微信分享")
            shareEventListener?.onShareFail()
            return
        }

        // A null shareBean ends the call silently, with no listener callback.
        shareBean?.let {
            ZYImageLoader.getBitmapAsync(context, it.imgUrl, WeiXinShareBitmapListener(context, it, shareEventListener))
        }
    }

    fun shareToWeiXinCircle(context: Context, shareBean: ShareBean?, shareEventListener: ShareEventListener?) {
        if (api == null) {
            regToWx(context)
        }

        // Same rule as the chat path: a null api skips the install check.
        if (api != null && api?.isWXAppInstalled?.not()!!) {
            ToastUtil.centerShow("暂时只支持微信分享")
            shareEventListener?.onShareFail()
            return
        }

        shareBean?.let {
            ZYImageLoader.getBitmapAsync(
                context,
                it.imgUrl,
                WeiXinCircleShareBitmapListener(context, it, shareEventListener)
            )
        }

    }


    private fun bmpToByteArray(bitmap: Bitmap?): ByteArray? {
        return bmpToByteArray(bitmap, 32, true)
    }

    /**
     * PNG ignores the quality value, so oversized output falls back to JPEG at qualities 100, 90
     * and down to 20. With maxkb 32 the limit is 32768 bytes, and the loop stops after the
     * quality-20 attempt even if the output is still larger.
     */
    private fun bmpToByteArray(bmp: Bitmap?, maxkb: Int, needRecycle: Boolean): ByteArray? {
        bmp ?: return null
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        var options = 100
        // 压缩到大小限制
        while (output.toByteArray().size > maxkb * 1024 && options != 10) {
            output.reset()
            bmp.compress(Bitmap.CompressFormat.JPEG, options, output)
            options -= 10
        }
        if (needRecycle) {
            bmp.recycle()
        }
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Returning from finally yields the bytes whether or not close throws.
            return output.toByteArray()
        }
    }

    fun shareToWeiXin(
        context: Context,
        shareBean: ShareBean,
        bitmap: Bitmap?,
        isWeiXinCircle: Boolean,
        shareEventListener: ShareEventListener?,
    ) {
        val mediaObject = WXWebpageObject()
        mediaObject.webpageUrl = shareBean.shareUrl
        LOG.D("zzzzz", "shareUrl:${mediaObject.webpageUrl}")
        val msg = WXMediaMessage(mediaObject)
        msg.title = shareBean.title
        msg.description = shareBean.desc
        // 缩略图生成失败时忽略，不带缩略图继续分享
        kotlin.runCatching {
            bitmap?.takeIf { !it.isRecycled }?.let {
                // The 106 by 106 thumbnail is recycled by bmpToByteArray once it has been
                // compressed.
                val thumb = Bitmap.createScaledBitmap(bitmap, 106, 106, true)
                msg.thumbData = bmpToByteArray(thumb)
            } ?: run {
                val thumb = BitmapFactory.decodeResource(
                    RePlugin.getPluginContext().resources, R.drawable.icon_share_default
                )
                msg.thumbData = bmpToByteArray(thumb)
            }
        }
        val req = SendMessageToWX.Req()
        req.message = msg
        // Tags the request with the type plus the current milliseconds; for example, "webpage" and
        // 12345 give "webpage12345".
        req.transaction = buildTransaction("webpage")
        req.scene = if (isWeiXinCircle) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession

        // A null api counts as a failed send.
        val sendResult = api?.sendReq(req) ?: false
        if (sendResult) {
            shareEventListener?.onShareSuccess()
        } else {
            shareEventListener?.onShareFail()
        }

    }

    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }
}
