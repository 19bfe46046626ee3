package com.ca.mobile.riskminder;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted: a build signed with test keys, or an su binary or
 * Superuser app on the system.
 */
public class RootDetector {
    public static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
            "/system/app/Superuser.apk"
    };

    public static boolean isRooted(Context context) {
        // TAGS may be null. test-keys alone is enough, so the file checks are skipped.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // Any one existing path counts as rooted; a missing file is not an error.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
