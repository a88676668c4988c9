/*
 * Handles Honor push callbacks. Each incoming message is logged field by field and then handed to
 * the base service. Each new token is logged and forwarded to HonorPushAgent for upload to the
 * server.
 */
package com.torbedor.shortplay.push.impl.honor

import com.hihonor.push.sdk.HonorMessageService
import com.torbedor.utils.LOG
import d6.d as HonorMessage

class MyHonorMessageService : HonorMessageService() {

    private val TAG = "Push_MyHonorMessageService"

    override fun onMessageReceived(message: HonorMessage?) {
        // The ?. accesses let a null message log its fields as null instead of throwing.
        LOG.E(
            TAG, """MyHonorMsgService#onMessageReceived => 
            | getVersion() => ${message?.c()}       
            | getType()    => ${message?.type}    
            | getMsgId()   => ${message?.b()}     
            | getData()    => ${message?.a()}    
        """.trimMargin()
        )
        super.onMessageReceived(message);
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        LOG.E(TAG, "MyHonorMsgService#onNewToken => $token ")
        // The token is forwarded even when null.
        HonorPushAgent.pushTokenToServer(token)
    }
}
