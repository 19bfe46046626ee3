package androidx.camera.core;

import android.util.Log;

/**
 * Stand-in for CameraX's logger (not served): debug messages go to android.util.Log.
 */
public final class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
