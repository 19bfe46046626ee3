package payment.emv;

import com.aa.foundation.lib.AccountException;
import errors.AccountErrors;
import store.CardAuthStore;

import java.util.Hashtable;
import java.util.Vector;

/**
 * EMV Card Authenticator class.
 * Supports the modes "identify", "sign", "respond" and "tds". A session key
 * is derived from the PDKA/PDKB keys, the ATC and the UN, and the request
 * is built from the configured data fields.
 */
public class CardAuthenticator extends CryptogramGenerator
{
    /**
     * Validates the input and left-pads it with the rightmost characters
     * of the pad buffer.
     * @param s The string to be validated
     * @param pad The pad buffer
     * @return The padded string, as long as the pad buffer
     * @throws AccountException thrown with the passed error code if s is
     * empty or longer than the pad buffer.
     */
    public static String validatedSuffix(String s, String pad, int errorCode)
            throws AccountException
    {
        // Example: "12" with unPad "00000000" yields "00000012". Input must be 1 to pad-length
        // characters.
        if (s.length() == 0 || s.length() > pad.length())
            throw AccountErrors.create(errorCode);
        else
            return rightmostChars(s, pad);
    }
    /**
     * Derives the session key from the given static key.
     * @param key The key to derive the session keys from
     * @param atc The ATC component to be used in the derivation
     * @param un The UN component to be used in the derivation
     * @return The block encrypted with 0xF0 at offset 0 thru 7, and
     * the block encrypted with 0x0F at offset 8 thru 15
     */
    public static byte[] deriveKey(byte[] key, byte[] atc, byte[] un)
    {
        // Block layout: ATC in bytes 0-1, the 0xF0 or 0x0F marker in byte 2, zero in byte 3, UN in
        // bytes 4-7. atc needs at least 2 bytes and un at least 4, or arraycopy throws.
        byte[] block = new byte[8];

        System.arraycopy(atc, 0, block, 0, 2);
        System.arraycopy(un, 0, block, 4, 4);

        block[2] = (byte)0xF0;
        byte[] left = encrypt(key, block);

        // The block is reused because only the marker byte differs between the two encryptions.
        block[2] = 0x0F;
        byte[] right = encrypt(key, block);

        byte[] sk = new byte[2 * 8];

        System.arraycopy(left, 0, sk, 0, 8);
        System.arraycopy(right, 0, sk, 8, 8);

        return sk;
    }
    /**
     * Packs the input strings, each followed by 'F'; the last 'F' is
     * dropped if the result has an odd length.
     * @param values The values to be encoded
     * @return The data encoded
     * @throws AccountException with code 54 if the inputs
     * are not in the correct format (numeric, at most 10 digits, at most 10 values).
     */
    public static String packNumbers(Vector values) throws AccountException
    {
        // Example: ["123", "45"] first builds "123F45F", 7 characters, so the trailing F is
        // dropped, giving "123F45".
        if (values.size() > 10)
            throw createError(54);

        for (int i = 0; i < values.size(); i ++)
        {
            String v = (String)values.elementAt(i);

            if (v.length() == 0 || v.length() > 10)
                throw createError(54);

            // Make sure it's all numeric.

            try
            {
                Long.parseLong(v);
            }
            catch (Exception e)
            {
                throw createError(54);
            }
        }

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < values.size(); i ++)
        {
            sb.append((String)values.elementAt(i));
            sb.append('F');
        }

        // Keeps the hex string a whole number of bytes.
        if (sb.length() % 2 == 1)
            sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    public CardAuthenticator(CardAuthStore store)
    {
        super(store);
    }
    /**
     * Prepares the session and packs the data vector.
     * @param vector The vector to be encoded
     * @return The MAC of the padded data vector under the session key
     * @throws AccountException Thrown if either the input is invalid
     * or a config value error has occurred.
     */
    public byte[] encodeDataVector(Vector vector)
            throws AccountException
    {
        prepareSession(null, null, null);

        // Add the data vector.

        String data = packNumbers(vector);

        // The "80" marker goes before padIsoBlock zero-fills to whole 8-byte blocks.
        data += "80";

        byte[] sessionKey = buildSessionKey();

        // The first 8 bytes of the session key act as key A and the last 8 as key B.
        return applicationCryptogram(java.util.Arrays.copyOf(sessionKey, 8), java.util.Arrays.copyOfRange(sessionKey, 8, 16), padIsoBlock(data));
    }

    public String padWith80(String data)
    {
        return padIsoBlock(data + "80");
    }

    /**
     * Validates the fields, increments the ATC and formats the cryptogram.
     * @param un The UN parameter used to key the session key.
     * @param aa The AA parameter used when building the request.
     * @param trcc The TRCC parameter used when building the request.
     * @return The cryptogram
     * @throws AccountException thrown if some error occurs, and the operation could not
     * be completed.
     */
    public String identify(String un, String aa, String trcc)
            throws AccountException
    {
        validateFields();
        // Increment the counter; prepareSession uses it.

        incrementAtc();
        
        // The cryptogram carries the ATC already incremented and written to the store.
        return formatCryptogram(prepareSession(un, aa, trcc));
    }

    /**
     * Validates the fields, increments the ATC and formats the result
     * of encoding the data vector.
     * @param vector The data vector
     * @return The cryptogram
     * @throws AccountException Thrown if some error has occurred
     */
    public String tdsResponse(Vector vector) throws AccountException
    {
        validateFields();

        // Increment the counter; encodeDataVector uses it.
        
        incrementAtc();
        
        return formatCryptogram(encodeDataVector(vector));
    }

    @Override
    public String execute(Hashtable argv)
            throws AccountException
    {
        Vector data = new Vector();
        String un = null;
        String aa = null;
        String trcc = null;
        String mode = (String)argv.get("mode");

        String queryMode;

        // Mode defaults to "identify" and is matched case-insensitively. Any other mode fails with
        // error 52.
        if (mode == null)
            queryMode = "identify";
        else
            queryMode = mode.toLowerCase();

        if (!queryMode.equals("sign") &&
            !queryMode.equals("identify") &&
            !queryMode.equals("respond") &&
            !queryMode.equals("tds"))
            throw createError(52);

        if (queryMode.equals("sign"))
        {
            un = (String)argv.get("challenge");
            aa = (String)argv.get("amount");
            trcc = (String)argv.get("currency");

            // Sign mode requires the extended IAF bit to be set and the offline-only bit 0x20 to
            // be clear.
            if (!isReady() || !hasExtendedIaf() || !isOnlineCapable())
                throw createError(52);
        }
        else
        {
            // Null values tell prepareSession to keep the stored UN, AA and TRCC.
            un = null;
            aa = null;
            trcc = null;
        }

        // Respond mode supplies only a challenge; AA and TRCC stay as stored.
        if (queryMode.equals("respond"))
            un = (String)argv.get("challenge");

        if (queryMode.equals("tds"))
        {
            // Keys data0 to data9 are read in order and missing ones are skipped. This gives at
            // most 10 values, the packNumbers limit.
            for (int i = 0; i < 10; i ++)
            {
                String e = (String)argv.get("data" + i);

                if (e != null)
                    data.addElement(e);
            }
        }

        // Sign, respond and identify all go through identify.
        return queryMode.equals("tds") ? tdsResponse(data) : identify(un, aa, trcc);
    }
    /**
     * Prepares the session, deriving the session keys.
     * This does not call incrementAtc, which is considered only
     * during identification.
     * @param un The UN value used to seed the session
     * @param aa The AA value for dynamic signing
     * @param trcc The TRCC value for validation
     * @return The application cryptogram: the MAC of the padded request
     * under the session key
     * @throws AccountException Thrown if a given value is empty or too long.
     */
    public byte[] prepareSession(String un, String aa, String trcc)
            throws AccountException
    {
        // Validated values replace the fields for the life of this object, not just this call. A
        // non-null empty value throws the given error.
        if (un != null)
            this.un = validatedSuffix(un, unPad, 56);

        if (aa != null)
            this.aa = validatedSuffix(aa, aaPad, 53);

        if (trcc != null)
            this.trcc = validatedSuffix(trcc, trccPad, 55);

        // The session key is derived from this.un after the update above, so a new challenge keys
        // the session.
        byte[] sessionKey = buildSessionKey();

        byte[] keyA = new byte[8];
        byte[] keyB = new byte[8];

        System.arraycopy(sessionKey, 0, keyA, 0, 8);
        System.arraycopy(sessionKey, 8, keyB, 0, 8);

        // Create a buffer for the data fields transmitted to
        // the card.

        String request = this.aa + ao +
                tecc + tvr + this.trcc + td + tt +
                this.un + aip + atc + cvr;

        // Pad the request to whole blocks.

        request = padWith80(request);

        return applicationCryptogram(keyA, keyB, request);
    }

    public byte[] buildSessionKey()
    {
        // A||B||A forms the 24-byte triple-DES key. atc must decode to at least 2 bytes and un to
        // at least 4.
        return deriveKey(hexToBytes(keyA + keyB + keyA), hexToBytes(atc), hexToBytes(un));
    }
}
