package com.cy.common.base.init

/** The app's data the ad networks may use. */
class CYCustomController {
    var wxAppId: String? = null
    var isAgreePrivacy = false
    var oaid: String? = null
    var user: String? = null
    var applicationAppId: String? = null
}

/** How the ad SDK starts, and the ad strategy (networks' app ids and the slots of each position) as JSON. */
class CYInitConfig {
    var isFirstBoot = false
    var debug = false
    var initOptSwitch = false
    var cyCustomController: CYCustomController? = null
    var strategyJson: String? = null
}
