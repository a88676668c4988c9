// Stand-in for the Honor push SDK's manager (obfuscated d6.c). No Honor push service exists here: the stand-in
// plays it. It supports every device, and an init with auto token gives the app a token the way the SDK does,
// by starting the app's message service (declared for MESSAGING_EVENT) with a new-token event.
package d6;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.hihonor.push.sdk.HonorMessageService;

import java.util.List;
import java.util.UUID;

public class c {
    private static final c INSTANCE = new c();

    /** The manager instance. */
    public static c c() {
        return INSTANCE;
    }

    /** Init; with auto token the device's token (made once, then kept) goes to the app's message service. */
    public void g(Context context, boolean autoInit) {
        if (!autoInit) return;
        SharedPreferences sp = context.getSharedPreferences("honor_push_sdk", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
        }
        Intent intent = new Intent(HonorMessageService.ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) return;
        ResolveInfo service = services.get(0);
        intent.setComponent(new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name));
        intent.putExtra(HonorMessageService.EXTRA_EVENT, HonorMessageService.EVENT_NEW_TOKEN);
        intent.putExtra(HonorMessageService.EXTRA_TOKEN, token);
        context.startService(intent);
    }

    /** Whether the device supports Honor push: the stand-in service is always there. */
    public boolean a(Context context) {
        return true;
    }
}
