package duration;

import static org.junit.Assert.assertEquals;

import kotlin.time.DurationUnit;

import org.junit.Test;

public class DurationUnitsTest {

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
        assertEquals(DurationUnit.HOURS, DurationUnitsKtKt.fromIsoUnit('H', true));
        assertEquals(DurationUnit.MINUTES, DurationUnitsKtKt.fromIsoUnit('M', true));
        assertEquals(DurationUnit.DAYS, DurationUnitsKtKt.fromIsoUnit('D', false));
        assertEquals(DurationUnit.MICROSECONDS, DurationUnitsKtKt.fromShortName("us"));
        assertEquals(DurationUnit.DAYS, DurationUnitsKtKt.fromShortName("d"));
        assertRefused(() -> DurationUnitsKtKt.fromIsoUnit('M', false),
                "Invalid or unsupported duration ISO non-time unit: M");
        assertRefused(() -> DurationUnitsKtKt.fromIsoUnit('D', true), "Invalid duration ISO time unit: D");
        assertRefused(() -> DurationUnitsKtKt.fromShortName("sec"), "Unknown duration unit short name: sec");
    }
}
