// Stand-in for the APK channel reader (obfuscated j6.c): this build carries no channel block, so the channel is null.
package j6;

import java.io.File;

public class c {
    private final String channel;

    private c(String channel) {
        this.channel = channel;
    }

    public static c a(File apk) {
        return new c(null);
    }

    /** The channel written into the APK, or null. */
    public String a() {
        return channel;
    }
}
