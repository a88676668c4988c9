// Stand-in for the Honor push SDK's message service (com.hihonor.push.sdk.HonorMessageService): a Service the
// SDK (stand-in d6.c) starts with action MESSAGING_EVENT; a new-token event reaches onNewToken.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {
    public static final String ACTION = "com.hihonor.push.action.MESSAGING_EVENT";
    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_TOKEN = "push_token";
    public static final String EVENT_NEW_TOKEN = "new_token";

    public void onMessageReceived(d6.d message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && EVENT_NEW_TOKEN.equals(intent.getStringExtra(EXTRA_EVENT))) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
