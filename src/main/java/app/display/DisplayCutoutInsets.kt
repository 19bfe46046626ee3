/*
 * Reads the four safe inset values, in pixels, from a DisplayCutout; each function returns the
 * matching property unchanged, with no caching or conversion.
 */
package app.display

import android.view.DisplayCutout

internal object DisplayCutoutInsets {
    fun getSafeBottomInset(displayCutout: DisplayCutout): Int =
        displayCutout.safeInsetBottom

    fun getSafeLeftInset(displayCutout: DisplayCutout): Int =
        displayCutout.safeInsetLeft

    fun getSafeRightInset(displayCutout: DisplayCutout): Int =
        displayCutout.safeInsetRight

    fun getSafeTopInset(displayCutout: DisplayCutout): Int =
        displayCutout.safeInsetTop
}
