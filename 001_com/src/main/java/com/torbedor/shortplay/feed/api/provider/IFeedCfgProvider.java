package com.torbedor.shortplay.feed.api.provider;

import kotlin.Pair;

/** The feed's configuration: theater key, H5 paths and agreement URLs. */
public interface IFeedCfgProvider {
    String PATH = "/main/main/FeedCfgProvider";

    Pair<String, String> getCurrentOnResumePageInfo();

    String getTheaterNavKey();

    String getTheaterNavKeyReviewing();

    String getH5PathRechargeHalf();

    String getUrlPrivacyAgreement();

    String getUrlUserProtocol();
}
