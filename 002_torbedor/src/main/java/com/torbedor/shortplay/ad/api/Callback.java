package com.torbedor.shortplay.ad.api;

import android.os.Bundle;

/** Replies of an ad position to the page: the reply's "action" (ad_show, ad_reward, ad_close, …) and any objects. */
public interface Callback {
    void onReply(Bundle reply, Object... obj);
}
