package H;

import android.util.Log;

/**
 * Stand-in for CameraX's logger (androidx.camera, not served): debug messages go to android.util.Log.
 */
public final class AppLogger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
