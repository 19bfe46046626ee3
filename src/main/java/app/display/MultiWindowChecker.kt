/*
 * Reports whether the given activity is currently in multi-window mode.
 */
package app.display

import android.app.Activity

internal object MultiWindowChecker {
    fun isInMultiWindow(activity: Activity): Boolean =
        activity.isInMultiWindowMode
}
