/*
 * Checks OcraOtpGenerator in counter mode and TimeBasedOcraGenerator against the RFC SHA-1 test
 * values. Card state sits in a String map that each store wraps and the generators update. The
 * counter and usage values written back to that map are checked as results.
 */
package payment.emv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.aa.foundation.lib.AccountException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;

import store.OcraStore;
import store.TimeOcraStore;

/** HOTP/OCRA and time-based OCRA against the RFC 4226 and RFC 6238 test vectors. */
public class OtpGeneratorTest {
    /** The RFC 4226 / RFC 6238 SHA-1 secret "12345678901234567890". */
    static final String KEY = "3132333435363738393031323334353637383930";

    /**
     * Every map starts with the shared test key under PDK_, and the pairs add or override fields.
     */
    static Map<String, String> fields(String... pairs) {
        Map<String, String> f = new HashMap<>();
        f.put("PDK_", KEY);
        for (int i = 0; i < pairs.length; i += 2)
            f.put(pairs[i], pairs[i + 1]);
        return f;
    }

    @Test
    public void hotpGivesRfc4226DigitsAndAdvancesCounter() throws Exception {
        Map<String, String> f = fields("CTR_", "0000000000000000", "DIGS", "6");

        assertEquals("755224", new OcraOtpGenerator(new OcraStore(f)).generateOtp(new Hashtable()));
        // The stored counter moves on by one and stays sixteen hex digits long.
        assertEquals("0000000000000001", f.get("CTR_"));
        assertEquals("287082", new OcraOtpGenerator(new OcraStore(f)).generateOtp(new Hashtable()));

        // A counter value given by the caller replaces the stored one.
        Hashtable args = new Hashtable();
        args.put("atvalue", "9");
        assertEquals("520489", new OcraOtpGenerator(new OcraStore(f)).generateOtp(args));
        // The supplied counter 9 is used, and 9 + 1 = 10 is stored as the lower-case hex digit a.
        assertEquals("000000000000000a", f.get("CTR_"));
    }

    @Test
    public void challengeLongerThan128BytesIsRejected() throws Exception {
        Map<String, String> f = fields("CTR_", "0000000000000000", "DIGS", "6");
        Hashtable args = new Hashtable();
        args.put("challenge", new String(new char[129]).replace('\0', 'x'));
        try {
            new OcraOtpGenerator(new OcraStore(f)).generateOtp(args);
            fail();
        } catch (AccountException e) {
            assertEquals(45, e.getCode());
        }
        // The 129-character challenge is refused before the counter is touched.
        assertEquals("0000000000000000", f.get("CTR_"));
    }

    @Test
    public void timeBasedOtpGivesRfc6238DigitsAndSecondsLeft() throws Exception {
        Map<String, String> f = fields("TVAR", "0", "TSTP", "30", "DIGS", "8", "UCTR", "5");
        Hashtable args = new Hashtable();
        // Time is given in milliseconds. 59 s with a 30 s step gives step 1, and 30 - (59 mod 30)
        // = 1 second left.
        args.put("time", "59000");

        assertEquals("94287082", new TimeBasedOcraGenerator(new TimeOcraStore(f)).generateOtp(args));
        assertEquals("1", args.get("TIMELEFT"));
        assertEquals("6", f.get("UCTR"));

        // 1234567890 s is an exact multiple of 30, so the full 30 seconds remain.
        args.put("time", "1234567890000");
        assertEquals("89005924", new TimeBasedOcraGenerator(new TimeOcraStore(f)).generateOtp(args));
        assertEquals("30", args.get("TIMELEFT"));
    }
}
