package com.torbedor.app.track

/** A page that names itself in tracking events. */
interface ITrackPage {
    val pageType: String?
    val pageName: String?
}
