// Stand-in for the Honor push SDK's manager (obfuscated d6.c): no Honor push service exists here.
package d6;

import android.content.Context;

public class c {
    private static final c INSTANCE = new c();

    /** The manager instance. */
    public static c c() {
        return INSTANCE;
    }

    /** Init with auto token: nothing to connect to. */
    public void g(Context context, boolean autoInit) {
    }

    /** Whether the device supports Honor push: never here. */
    public boolean a(Context context) {
        return false;
    }
}
