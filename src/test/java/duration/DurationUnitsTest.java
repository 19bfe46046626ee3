/*
 * Checks that DurationUnitsKt maps ISO-8601 unit letters and short unit names to DurationUnit
 * values, and that it refuses letters or names it does not support by throwing
 * IllegalArgumentException with an exact message.
 */
package duration;

import static org.junit.Assert.assertEquals;

import kotlin.time.DurationUnit;

import org.junit.Test;

public class DurationUnitsTest {

    /**
     * Passes only if the call throws IllegalArgumentException with exactly this message. If the
     * call returns normally, it fails with an AssertionError naming the expected message. Any
     * other exception passes through unchanged.
     */
    private static void assertRefused(Runnable call, String message) {
        try {
            call.run();
            throw new AssertionError("accepted: " + message);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void mapsIsoAndShortNamesAndRefusesOthers() {
        assertEquals(DurationUnit.HOURS, DurationUnitsKt.fromIsoUnit('H', true));
        assertEquals(DurationUnit.MINUTES, DurationUnitsKt.fromIsoUnit('M', true));
        assertEquals(DurationUnit.DAYS, DurationUnitsKt.fromIsoUnit('D', false));
        assertEquals(DurationUnit.MICROSECONDS, DurationUnitsKt.fromShortName("us"));
        assertEquals(DurationUnit.DAYS, DurationUnitsKt.fromShortName("d"));
        // The boolean says whether the letter is in the time part. M means minutes there but is
        // refused in the date part, and D works the other way round.
        assertRefused(() -> DurationUnitsKt.fromIsoUnit('M', false),
                "Invalid or unsupported duration ISO non-time unit: M");
        assertRefused(() -> DurationUnitsKt.fromIsoUnit('D', true), "Invalid duration ISO time unit: D");
        assertRefused(() -> DurationUnitsKt.fromShortName("sec"), "Unknown duration unit short name: sec");
    }
}
