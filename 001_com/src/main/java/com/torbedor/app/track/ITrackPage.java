package com.torbedor.app.track;

/** A page that names itself in tracking events. */
public interface ITrackPage {
    String getPageType();

    String getPageName();
}
