/*
 * Exercises the EMV token generators against card state kept in a String map with four-letter
 * keys, which each store wraps and the generators update in place. The transaction counter under
 * ATC_ therefore persists between calls on the same map. CryptogramGenerator, CardAuthenticator
 * and VisaCvnAuthenticator each take a Hashtable of request arguments and report failures as
 * AccountException codes, which the tests compare. BitOps.compressBits is checked with bit-level
 * examples.
 */
package payment.emv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aa.foundation.lib.AccountException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;

import store.CardAuthStore;
import store.CryptogramStore;
import store.VisaCvnStore;

/** EMV tokens: cryptogram, card authenticator modes, Visa CVN profiles, and the bit mask. */
public class EmvTokenTest {
    static Map<String, String> card() {
        Map<String, String> f = new HashMap<>();
        f.put("IAD_", "06010A03A4A0000F0000000000000000");
        f.put("PAN_", "5413330089010012");
        f.put("PDKA", "0123456789ABCDEF");
        f.put("PDKB", "FEDCBA9876543210");
        return f;
    }

    /** A card whose issuer action flags allow signing. */
    static Map<String, String> signingCard() {
        Map<String, String> f = card();
        f.put("IAF_", "80");
        f.put("IPB_", "80007FFFFF00000000000000000020A9EE0000");
        return f;
    }

    /**
     * Pairs are key and value in turn; an odd count reads past the end and throws.
     */
    static Hashtable args(String... pairs) {
        Hashtable h = new Hashtable();
        for (int i = 0; i < pairs.length; i += 2)
            h.put(pairs[i], pairs[i + 1]);
        return h;
    }

    /**
     * A new generator and store are built on each call with empty arguments, so only the map
     * carries state between calls.
     */
    static String token(Map<String, String> f) throws AccountException {
        return new CryptogramGenerator(new CryptogramStore(f)).execute(new Hashtable());
    }

    static void assertError(int code, Map<String, String> f, Hashtable args, boolean visa) {
        try {
            if (visa)
                new VisaCvnAuthenticator(new VisaCvnStore(f)).execute(args);
            else
                new CardAuthenticator(new CardAuthStore(f)).execute(args);
            // fail throws AssertionError, which the catch below does not take, so a call that
            // succeeds fails the test.
            fail("expected error " + code);
        } catch (AccountException e) {
            assertEquals(code, e.getCode());
        }
    }

    @Test
    public void cryptogramTokenFollowsAtcAndInputAndCountsUp() throws Exception {
        Map<String, String> f = card();
        String first = token(f);
        assertTrue(first, first.matches("\\d{8,}"));
        // The card map has no ATC_ at first, and the counter is written back as four hex digits,
        // 0001 after the first token.
        assertEquals("0001", f.get("ATC_"));

        String second = token(f);
        assertEquals("0002", f.get("ATC_"));
        assertNotEquals(first, second);

        // Same ATC, other unpredictable number: only the cryptogram differs.
        f.put("ATC_", "0001");
        f.put("UN__", "12345678");
        assertNotEquals(second, token(f));

        // The decimal flag gives the plain value.
        f.put("IAF_", "10");
        f.put("IPB_", "0000FFFFFFFF");
        f.put("ATC_", "0001");
        String decimal = token(f);
        assertTrue(decimal, decimal.matches("[1-9]\\d*|0"));
    }

    @Test
    public void atcOverflowIsRefusedAndNotWritten() throws Exception {
        Map<String, String> f = card();
        // FFFF is the largest four-digit hex counter, so one more token would overflow. It is
        // refused with 71, and the stored value stays as it was.
        f.put("ATC_", "FFFF");
        try {
            token(f);
            fail();
        } catch (AccountException e) {
            assertEquals(71, e.getCode());
        }
        assertEquals("FFFF", f.get("ATC_"));
    }

    @Test
    public void missingKeyIsAConfigError() {
        Map<String, String> f = card();
        f.remove("PDKB");
        try {
            token(f);
            fail();
        } catch (AccountException e) {
            assertEquals(37, e.getCode());
        }
    }

    @Test
    public void cardAuthenticatorModesGiveDistinctTokens() throws Exception {
        Hashtable[] modes = {
            args(),
            args("mode", "sign", "challenge", "1234", "amount", "2500", "currency", "978"),
            args("mode", "respond", "challenge", "1234"),
            args("mode", "tds", "data0", "1234", "data1", "567890")
        };
        java.util.Set<String> tokens = new java.util.HashSet<>();
        Map<String, String> f = signingCard();
        for (Hashtable mode : modes) {
            // Each mode starts from the same counter, so the four distinct tokens come only from
            // the mode and its inputs.
            f.put("ATC_", "0010");
            String t = new CardAuthenticator(new CardAuthStore(f)).execute(mode);
            assertTrue(t, t.matches("\\d{8,}"));
            assertEquals("0011", f.get("ATC_"));
            tokens.add(t);
        }
        assertEquals(4, tokens.size());
    }

    @Test
    public void cardAuthenticatorRejectsBadModeAndInputs() {
        Map<String, String> f = card();
        assertError(52, f, args("mode", "pay"), false);
        // A tds input with a letter, or with eleven digits, gives 54.
        assertError(54, f, args("mode", "tds", "data0", "12a4"), false);
        assertError(54, f, args("mode", "tds", "data0", "12345678901"), false);
        assertError(56, f, args("mode", "respond", "challenge", "123456789"), false);
        // Sign on the base card, which has no IAF_ or IPB_, gives 52, the same code as an unknown
        // mode.
        assertError(52, f, args("mode", "sign", "challenge", "1", "amount", "1", "currency", "978"), false);
        f = signingCard();
        // With signing allowed, an empty amount gives 53 and a five-digit currency gives 55.
        assertError(53, f, args("mode", "sign", "challenge", "1", "amount", "", "currency", "978"), false);
        assertError(55, f, args("mode", "sign", "challenge", "1", "amount", "1", "currency", "97800"), false);
        f.put("IAF_", "A0");
        assertError(52, f, args("mode", "sign", "challenge", "1", "amount", "1", "currency", "978"), false);
    }

    @Test
    public void visaProfilesSelectTheSessionKey() throws Exception {
        Map<String, String> f = card();
        f.put("ATC_", "0001");
        String vis140 = new VisaCvnAuthenticator(new VisaCvnStore(f)).execute(args());
        // Both profiles start from ATC 0001, so the tokens differ only through the chosen profile.
        f.put("ATC_", "0001");
        f.put("CAPR", "cvn5");
        String cvn5 = new VisaCvnAuthenticator(new VisaCvnStore(f)).execute(args());
        assertTrue(cvn5, cvn5.matches("\\d{8,}"));
        assertNotEquals(vis140, cvn5);

        // An unknown profile name is a configuration error, 37.
        f.put("CAPR", "cvn9");
        assertError(37, f, args(), true);
    }

    @Test
    public void compressBitsKeepsMaskedBitsRightAligned() throws Exception {
        // 0xABCD is 1010 1011 1100 1101. Mask F0 keeps 1010, giving 0x0A. Mask 0F F0 keeps 1011
        // and then 1100, giving 0xBC. Mask FF 80 keeps the nine bits 1010 1011 1, right-aligned as
        // 0x0157. A mask shorter than the data is accepted.
        byte[] data = {(byte) 0xAB, (byte) 0xCD};
        assertArrayEquals(new byte[] {0x0A}, BitOps.compressBits(data, new byte[] {(byte) 0xF0}));
        assertArrayEquals(new byte[] {(byte) 0xBC}, BitOps.compressBits(data, new byte[] {0x0F, (byte) 0xF0}));
        assertArrayEquals(new byte[] {0x01, 0x57}, BitOps.compressBits(data, new byte[] {(byte) 0xFF, (byte) 0x80}));
        assertEquals(9, BitOps.countSetBits(new byte[] {(byte) 0xFF, (byte) 0x80}));
        try {
            // A mask longer than the data is refused with 37.
            BitOps.compressBits(new byte[1], new byte[2]);
            fail();
        } catch (AccountException e) {
            assertEquals(37, e.getCode());
        }
    }
}
