package payment.emv;

import com.aa.foundation.lib.AccountException;
import crypto.CryptoProvider;
import errors.AccountErrors;
import store.OcraStore;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * OCRA OTP Generator class.
 * Computes an HMAC over the counter or, when a challenge is given, over
 * the suite name, a 0x00 delimiter, the counter and the challenge padded
 * to 128 bytes. The result is dynamically truncated to the configured
 * number of digits.
 * @see TimeBasedOcraGenerator
 */
public class OcraOtpGenerator extends EmvBase
{
    public String suitePrefix = "OCRA-1:HOTP-SHA1-";
    public String suiteSuffix = ":C-QA64";

    /**
     * Indexed by digit count, so the valid range is 0 to 9. Larger counts throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] powersOfTen =
    {
        1,
        10,
        100,
        1000,
        10000,
        100000,
        1000000,
        10000000,
        100000000,
        1000000000
    };

    /**
     * The counter is kept as 16 hex digits, an 8-byte big-endian value in the HMAC input.
     */
    public static final String counterPadding = zeros(16);

    public String counter, key, digits;

    public OcraOtpGenerator(OcraStore store)
    {
        super(store);

        counter = store.read("CTR_");

        key = store.read("PDK_");
        digits = store.read("DIGS");
    }

    public String generateOtp(Hashtable argv) throws AccountException
    {
        String question = (String)argv.get("challenge");
        String ac = (String)argv.get("atvalue");

        // Check if the arguments contain a counter value.

        if (ac != null)
        {
            try
            {
                // A parsable atvalue is normalized and stored. An unparsable one is ignored, and
                // the stored counter is used.
                counter = Long.toString(Long.parseLong(ac, 16), 16);
                counter = rightmostChars(counter, counterPadding);

                store.write("CTR_", counter);
            }
            catch (Exception e)
            {
            }

            // Re-read the counter from the store.

            counter = store.read("CTR_");
        }

        // Decode the key and counter.

        byte[] keyBytes = hexToBytes(key);
        byte[] contentbytes = hexToBytes(counter);

        // Add the challenge to the content of the data buffer.

        if (question != null && question.trim().length() > 0)
        {
        	String suitename = suitePrefix + Integer.parseInt(digits) + suiteSuffix;
        	System.out.println("OCRA suitename : " + suitename);
        	byte[] curbytes = suitename.getBytes();
            byte[] bytes;

            try
            {
                bytes = question.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException ce)
            {
            	System.out.println("Unable to UTF-8 decode the challenge string (OCRA handling) ! " + ce);
            	ce.printStackTrace();
                throw AccountErrors.create(45);
            }

            // Challenges over 128 UTF-8 bytes fail with error 45. Shorter ones are zero-filled to
            // 128 bytes.
            if (bytes.length > 128)
                throw AccountErrors.create(45);

            // Pad to 128 bytes

            byte[] questionbytes = new byte[128];

            int i;

            for (i = 0; i < bytes.length; i ++)
                questionbytes[i] = bytes[i];

            for (; i < 128; i ++)
                questionbytes[i] = 0;

            // Append the challenge to the content

            byte[] finalContent = new byte[contentbytes.length + 129 + curbytes.length];

            // Layout: suite name, one 0x00 delimiter, the counter bytes, then the 128-byte
            // challenge. The 129 covers delimiter plus challenge.
            System.arraycopy(curbytes, 0, finalContent, 0, curbytes.length);
            System.arraycopy(new byte[]{0}, 0, finalContent, curbytes.length, 1);

            System.arraycopy(contentbytes, 0, finalContent, curbytes.length + 1, contentbytes.length);
            System.arraycopy(questionbytes, 0, finalContent, curbytes.length + 1 + contentbytes.length, questionbytes.length);

            contentbytes = finalContent;
        }

        byte[] result = CryptoProvider.getMac().hmac(keyBytes, contentbytes);

        //	Dynamic truncation

        int offset = result[result.length - 1] & 0x0f;

        // The offset is 0 to 15, so the MAC must be at least 19 bytes long. Masking with 0x7f
        // keeps truncated non-negative.
        int truncated =
                     ((result[offset] & 0x7f) << 24) |
                     ((result[offset + 1] & 0xff) << 16) |
                     ((result[offset + 2] & 0xff) << 8) |
                     (result[offset + 3] & 0xff);

        // DIGS is parsed as hex here.
        int digitCountValue = Integer.parseInt(digits, 16);

        // Example: truncated 1234567890 with 6 digits gives "567890". Shorter remainders are
        // zero-padded on the left.
        String value = Integer.toString(truncated % powersOfTen[digitCountValue], 10);

        String token = zeros(digitCountValue - value.length()) + value;

        // Advance the counter.

        advanceCounter();

        return token;
    }

    /**
     * Runs after every OTP, so after an explicit atvalue the next call uses atvalue + 1.
     */
    public void advanceCounter()
    {
        counter = Long.toString(Long.parseLong(counter, 16) + 1L, 16);
        counter = rightmostChars(counter, counterPadding);

        store.write("CTR_", counter);
    }
}
