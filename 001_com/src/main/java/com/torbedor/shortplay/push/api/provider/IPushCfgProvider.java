package com.torbedor.shortplay.push.api.provider;

import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.torbedor.router.api.Router;
import com.torbedor.shortplay.push.api.PushData;
import com.torbedor.shortplay.push.api.PushJump;

/** The push settings and the push that opened the app; the jump intent reaches the main page through LiveData. */
public abstract class IPushCfgProvider {
    public static final String PATH = "/main/push/PushCfgProvider";

    /** Whether the jump of the current push was done, so it is not done twice. */
    public static boolean jumpCompleted = false;

    private static final MutableLiveData<Intent> jumpIntent = new MutableLiveData<>();

    public static IPushCfgProvider insOrNull() {
        Object p = Router.getInstance().getProvider(PATH);
        return p instanceof IPushCfgProvider ? (IPushCfgProvider) p : null;
    }

    /** The intent of the push to follow; the main page observes it. */
    public static LiveData<Intent> getJumpIntent() {
        return jumpIntent;
    }

    /** Hands a push's intent to the main page. */
    public static void postJumpIntent(Intent intent) {
        jumpCompleted = false;
        jumpIntent.postValue(intent);
    }

    public abstract String getWelfareUrl();

    public abstract String getVipUrl();

    public abstract PushData getPushData();

    public abstract String getPushID();

    public abstract String getPushType();

    public abstract String getCopyWritingId();

    public abstract PushJump.TargetPage getPushJumpTarget();

    public abstract void clearJumpTarget();
}
