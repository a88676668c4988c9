/*
 * Groups player helpers that keep no state. They cover point distance and swipe-direction checks
 * for gestures, saving and clearing a stored playback record in SPHelperTemp, and a one-time copy
 * of an asset into the app's external files directory. They also give screen sizes that do not
 * depend on orientation and set the look of the status and navigation bars on an activity's
 * window. No method calls another; each one works from the host context or from its own arguments.
 */
package com.torbedor.shortplay.feed.impl.player.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.torbedor.app.host.api.IHostKt;
import com.torbedor.utils.LOG;
import com.torbedor.utils.db.SPHelperTemp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PlayerUtils {
    public static int calculateA2B(Point pointA, Point pointB) {
        int x = pointA.x - pointB.x;
        int y = pointA.y - pointB.y;
        // Euclidean distance, cut down to an int. For example, (3,4) and (0,0) give 5.
        return (int) Math.sqrt((x * x) + (y * y));
    }

    public static void clearPlayerReaderLocal() {
        LOG.E("PLAYER_RECORD", "clearPlayerReaderLocal ");
        // -1 is written as the cleared value under the same key that savePlayerReaderLocal uses.
        SPHelperTemp.getInstance().setInt("key_com_plugin_player_record", -1);
    }

    public static boolean copyFromAsset(Context context, String fileName) {
        byte[] buffer = new byte[2048];
        try {
            File externalFilesDir = context.getExternalFilesDir(null);
            // getExternalFilesDir can return null when external storage is unavailable; the
            // exception that follows is caught below, and the method returns false.
            if (!externalFilesDir.exists()) {
                externalFilesDir.mkdirs();
            }
            String absolutePath = externalFilesDir.getAbsolutePath();
            String targetPath = absolutePath + File.separator + fileName;
            File file = new File(targetPath);
            // An existing file counts as already copied; its size and content are not checked.
            if (file.exists()) {
                return true;
            }
            file.createNewFile();
            try (FileOutputStream fileOutputStream = new FileOutputStream(targetPath);
                 InputStream inputStream = context.getAssets().open(fileName)) {
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read != -1) {
                        fileOutputStream.write(buffer, 0, read);
                    } else {
                        fileOutputStream.flush();
                        return true;
                    }
                }
            } catch (Exception copyError) {
                // Removes the partial file so that the existence check does not skip a retry on
                // the next call.
                file.delete();
                throw copyError;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int getScreenHeight() {
        DisplayMetrics displayMetrics = IHostKt.host().getApplicationContext().getResources().getDisplayMetrics();
        // Returns the longer side whatever the rotation. On a 1080x2400 display both orientations
        // give 2400, and getScreenWidth gives 1080.
        return Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public static int getScreenWidth() {
        DisplayMetrics displayMetrics = IHostKt.host().getApplicationContext().getResources().getDisplayMetrics();
        return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public static boolean isMoveToRight(Point pointA, Point pointB, int slop) {
        int x = pointB.x - pointA.x;
        double distance = Math.abs((double) x);
        double threshold = slop * 1.5;
        // True only when B lies to the left of A by more than 1.5 times slop. For example, with
        // slop 10, A.x 100 and B.x 80, x is -20, and 20 is more than 15. Vertical movement is
        // ignored.
        return distance > threshold && x < 0.0d;
    }

    public static void savePlayerReaderLocal(int record) {
        LOG.E("PLAYER_RECORD", "savePlayerReaderLocal " + record);
        SPHelperTemp.getInstance().setInt("key_com_plugin_player_record", record);
    }

    public static void setSystemBarTheme(Activity activity, int statusBarColor, boolean lightStatusBar,
            boolean layoutFullscreen, int navigationBarColor, boolean lightNavigationBar,
            boolean layoutHideNavigation) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // Starts from the current flags, so bits set elsewhere are kept.
        int systemUiVisibility = decorView.getSystemUiVisibility();
        // Layout bits are only ever added, never removed, so a true argument from an earlier call
        // stays in effect.
        if (layoutFullscreen) {
            systemUiVisibility |= 1280;
        }
        if (layoutHideNavigation) {
            systemUiVisibility |= 768;
        }
        // On API 26 and above, the bit with value 16 is set or cleared to match
        // lightNavigationBar; below that level it is left as it is.
        if (lightNavigationBar) {
            if (Build.VERSION.SDK_INT >= 26) {
                systemUiVisibility |= 16;
            }
        } else if (Build.VERSION.SDK_INT >= 26) {
            systemUiVisibility = (systemUiVisibility & -17) | 0;
        }
        // Follows the same pattern for the bit with value 8192 and lightStatusBar, gated on API
        // 23.
        if (lightStatusBar) {
            if (Build.VERSION.SDK_INT >= 23) {
                systemUiVisibility |= 8192;
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            systemUiVisibility = (systemUiVisibility & -8193) | 0;
        }
        decorView.setSystemUiVisibility(systemUiVisibility);
        window.addFlags(Integer.MIN_VALUE);
        window.clearFlags(67108864);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
    }
}
