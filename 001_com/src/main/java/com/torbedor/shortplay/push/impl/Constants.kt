package com.torbedor.shortplay.push.impl

/**
 * Each vendor object picks its own key names. Only PUSH_CHANNEL is shared by all of them.
 */
interface Constants {

    // 荣耀推送配置
    object Honor : Constants {
        const val PUSH_CHANNEL = "honor" // 渠道名称，必须
        const val APP_ID = "YOUR_HONOR_APP_ID" // 在荣耀开发者联盟申请的"appid"
        const val APP_SECRET = "YOUR_HONOR_APP_SECRET" // 在荣耀开发者联盟申请的 "appid" 对应的密钥
        const val TOKEN_SCOPE = "HONOR"

        /**
         * Honor's APP_KEY is the same value as APP_SECRET. HonorPushAgent.pushKey reads APP_KEY,
         * so changing either constant changes the key used.
         */
        const val APP_KEY = APP_SECRET
        const val CLIENT_ID = "YOUR_HONOR_CLIENT_ID"
        const val CLIENT_SECRET = "YOUR_HONOR_CLIENT_SECRET"
    }

    // 小米 的推送配置
    object XiaoMi : Constants {
        // 引用名
        const val PUSH_CHANNEL = "xiaomi"

        const val ID = "YOUR_XIAOMI_APP_ID"
        const val KEY = "YOUR_XIAOMI_APP_KEY"
    }

    // 华为的推送配置
    object HuaWei : Constants {
        // 引用名 华为
        const val PUSH_CHANNEL = "huawei"

        const val APP_ID = "YOUR_HUAWEI_APP_ID"
        const val APP_KEY = "YOUR_HUAWEI_API_KEY" //agconnect-services.json 中的 client/api_key
        const val TOKEN_SCOPE = "HCM" // AppGallary connect 网站中项目\"华为推送服务\"中可以看到
    }

    // oppo 推送
    object Oppo : Constants {
        // 引用名 oppo
        const val PUSH_CHANNEL = "oppo"

        const val KEY = "YOUR_OPPO_APP_KEY"
        const val SECRET = "YOUR_OPPO_APP_SECRET"
    }

    // vivo 推送
    object Vivo : Constants {
        // 引用名 vivo
        const val PUSH_CHANNEL = "vivo"

        const val APP_KEY = "YOUR_VIVO_APP_KEY"
    }

}
