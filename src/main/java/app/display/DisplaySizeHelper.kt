/*
 * Writes the display's real size into the caller's Point, overwriting its fields.
 */
package app.display

import android.graphics.Point
import android.view.Display

internal object DisplaySizeHelper {
    fun fillRealSize(display: Display, point: Point) {
        display.getRealSize(point)
    }
}
