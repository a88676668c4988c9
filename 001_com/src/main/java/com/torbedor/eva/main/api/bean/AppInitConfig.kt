package com.torbedor.eva.main.api.bean

import com.alibaba.fastjson.annotation.JSONField

/** The app's start configuration from the server. */
data class AppInitConfig(
    @JSONField(name = "app_strategy_cfg") val appStrategyCfg: AppStrategyCfg? = null,
)
