/*
 * Getter and setter pair for an object that holds a single Drawable.
 */
package drawable;

import android.graphics.drawable.Drawable;

public interface DrawableHolder {

    Drawable getDrawable();

    void setDrawable(Drawable drawable);
}
