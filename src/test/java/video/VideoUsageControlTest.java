/*
 * Checks that resetUsage clears a usage count that was set directly on the field, and that it logs
 * the reset under its tag.
 */
package video;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VideoUsageControlTest {

    @Test
    public void resetSetsTheUsageBackToZero() {
        // Runnable::run makes any task given to the control run at once on the test thread.
        VideoUsageControl control = new VideoUsageControl(Runnable::run);
        control.usageCount.set(3);
        assertEquals(3, control.getUsageCount());
        control.resetUsage();
        assertEquals(0, control.getUsageCount());
        assertEquals("resetDirectly: mVideoUsage reset!",
                ShadowLog.getLogsForTag("VideoUsageControl").get(0).msg);
    }
}
