/*
 * Checks four display helpers against a Robolectric activity: cutout insets, the real display
 * size, multi-window state, and finding the UI context behind wrappers. Shadows set each value the
 * helpers read, so every assertion compares a helper's result with a value set just above it.
 */
package app.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.Insets;
import android.graphics.Point;
import android.view.Display;
import android.view.DisplayCutout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayHelpersTest {

    @Test
    public void readsInsetsSizeWindowModeAndUiContext() {
        // Insets.of takes left, top, right, bottom, so the four getters should return 1, 2, 3 and
        // 4 in that order.
        DisplayCutout cutout = new DisplayCutout(Insets.of(1, 2, 3, 4), null, null, null, null);
        assertEquals(1, DisplayCutoutInsets.INSTANCE.getSafeLeftInset(cutout));
        assertEquals(2, DisplayCutoutInsets.INSTANCE.getSafeTopInset(cutout));
        assertEquals(3, DisplayCutoutInsets.INSTANCE.getSafeRightInset(cutout));
        assertEquals(4, DisplayCutoutInsets.INSTANCE.getSafeBottomInset(cutout));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Display display = activity.getWindowManager().getDefaultDisplay();
        shadowOf(display).setRealWidth(1080);
        shadowOf(display).setRealHeight(2340);
        Point size = new Point();
        // fillRealSize writes into the caller's Point rather than returning one.
        DisplaySizeHelper.INSTANCE.fillRealSize(display, size);
        assertEquals(new Point(1080, 2340), size);

        shadowOf(activity).setInMultiWindowMode(true);
        assertTrue(MultiWindowChecker.INSTANCE.isInMultiWindow(activity));

        // The resolver unwraps two ContextWrapper layers to reach the activity itself.
        assertSame(activity, UiContextResolver.INSTANCE.findUiContext(new ContextWrapper(new ContextWrapper(activity))));
        try {
            UiContextResolver.INSTANCE.findUiContext(RuntimeEnvironment.getApplication());
            // This AssertionError is not caught by the handler below, so the test fails if no
            // exception is thrown.
            throw new AssertionError("the application is no UI context");
        } catch (IllegalArgumentException expected) {
        }
    }
}
