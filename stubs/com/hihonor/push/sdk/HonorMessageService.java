// Stand-in for the Honor push SDK's message service (com.hihonor.push.sdk.HonorMessageService): a plain Service
// that receives nothing on its own.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {
    public void onMessageReceived(d6.d message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
