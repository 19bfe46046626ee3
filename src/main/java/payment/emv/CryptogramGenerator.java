package payment.emv;

import com.aa.foundation.lib.AccountException;
import store.CryptogramStore;

import java.util.Hashtable;

/**
 * Cryptogram Generator class.
 * Builds a request from the configured data fields (AA, AO, TECC, TVR,
 * TRCC, TD, TT, UN, AIP, ATC, CVR) and pads it to whole blocks.
 * The output is made from CID, ATC, the cryptogram and the issuer
 * application data (prefixed with the PAN sequence when the issuer
 * action flags ask for it), squeezed through the bitmask stored in IPB_
 * and formatted as decimal or in the default token format, depending on
 * the issuer action flags (IAF_).
 */
public class CryptogramGenerator extends EmvBase
{
    /**
     * Each pad is both the default value and the exact width its field is padded or cut to, in hex
     * characters. For example, aoPad is 6 bytes.
     */
    public static final String aipPad = zeros(4);
    public static final String atcPad = zeros(4);
    public static final String cidPad = zeros(2);
    public static final String defaultIafPad = zeros(2);
    public static final String aoPad  = zeros(12);
    public static final String tdPad  = zeros(6);
    public static final String teccPad = zeros(4);
    public static final String ttPad  = zeros(2);
    public static final String tvrPad  = "8" + zeros(9);
    public static final String aaPad  = zeros(12);
    public static final String unPad  = zeros(8);
    public static final String trccPad  = zeros(4);
    public String aip, atc, cid, issuerActionFlags, issuerProprietaryBitmap,
            issuerAppData, pan, panSequence, keyA, keyB, ao, cvr, td, tecc, tt, tvr,
            aa, trcc, un;
    public CryptogramGenerator(CryptogramStore store)
    {
        super(store);
        aip = lookupOrDefault("AIP_", aipPad);
        atc = lookupOrDefault("ATC_", atcPad);
        cid = lookupOrDefault("CID_", cidPad);
        issuerActionFlags = lookupValue("IAF_");
        issuerProprietaryBitmap = lookupValue("IPB_");

        // Defaults apply only when both values are missing. If only one is stored, the other stays
        // null and validateFields rejects it.
        if (issuerActionFlags == null && issuerProprietaryBitmap == null)
        {
            issuerActionFlags = defaultIafPad;
            issuerProprietaryBitmap = "80007FFFFF00000000000000000020A9EE0000";
        }

        issuerAppData = lookupValue("IAD_");
        pan = lookupValue("PAN_");
        panSequence = lookupValue("PANS");
        keyA = lookupValue("PDKA");
        keyB = lookupValue("PDKB");
        ao = lookupOrDefault("AO__", aoPad);
        cvr = lookupOrDefault("CVR_", "800001240000");
        td = lookupOrDefault("TD__", tdPad);
        tecc = lookupOrDefault("TECC", teccPad);
        tt = lookupOrDefault("TT__", ttPad);
        tvr = lookupOrDefault("TVR_", tvrPad);
        aa = lookupOrDefault("AA__", aaPad);
        trcc = lookupOrDefault("TRCC", trccPad);
        un = lookupOrDefault("UN__", unPad);
    }
    /**
     * Pads the given hex string with zeros to a whole number
     * of 8-byte blocks.
     * @param data The string to be expanded
     * @return The expanded string, a multiple of 16 hex characters in length.
     */
    public static String padIsoBlock(String data)
    {
        // Example: "123" becomes "1230" (2 bytes), then 12 zeros are appended, giving 16
        // characters, one block.
        int length = data.length();
        StringBuffer request = new StringBuffer();
        request.append(data);

        // If the request is an odd length, pad it with a 0.

        if (length % 2 == 1)
        {
            request.append('0');
            length += 1;
        }

        // Pad with zeros until aligned.
        request.append(zeros(((8 - (length / 2) % 8) % 8) * 2));

        return request.toString();
    }

    /**
     * Builds and pads the request from the data fields and MACs it under
     * the PDKA/PDKB key.
     * Does not call incrementAtc.
     * @return The 8-byte application cryptogram
     */
    public byte[] buildCryptogramInput()
    {
        // Create a buffer for the data fields transmitted to
        // the card.
        String request = aa + ao +
                tecc + tvr + trcc + td + tt +
                un + aip + atc + cvr;

        // Pad the request to whole blocks.

        request = padIsoBlock(request);

        // Unlike CardAuthenticator, this MACs under the static keys directly, with no session key
        // derivation.
        return applicationCryptogram(hexToBytes(keyA), hexToBytes(keyB), request);
    }
    /**
     * Computes the MAC of the padded request (ISO 9797-1 algorithm 3):
     * CBC with single DES under key A, the last block with triple DES
     * under A||B||A.
     * @param keyA The first 8-byte key half
     * @param keyB The second 8-byte key half
     * @param request The hex request, a multiple of 8 bytes
     * @return The 8-byte application cryptogram
     */
    public static byte[] applicationCryptogram(byte[] keyA, byte[] keyB, String request)
    {
        byte[] data = hexToBytes(request);
        // singleKey is A||A||A, so triple DES under it acts as single DES under A. tripleKey is
        // A||B||A.
        byte[] singleKey = new byte[24];
        byte[] tripleKey = new byte[24];

        for (int i = 0; i < 24; i += 8)
        {
            System.arraycopy(keyA, 0, singleKey, i, 8);
            System.arraycopy(i == 8 ? keyB : keyA, 0, tripleKey, i, 8);
        }

        byte[] mac = new byte[8];

        // data must be a multiple of 8 bytes, as padIsoBlock produces, or data[i + j] runs past
        // the end.
        for (int i = 0; i < data.length; i += 8)
        {
            for (int j = 0; j < 8; j ++)
                mac[j] ^= data[i + j];

            // Only the final block is encrypted under the full triple key.
            mac = encrypt(i + 8 < data.length ? singleKey : tripleKey, mac);
        }

        return mac;
    }
    public String formatCryptogram(byte[] data) throws AccountException
    {
        String t = cid + atc + bytesToHex(data) + issuerAppData;

        // The PAN sequence is prepended, so the bitmap positions must account for it when the IAF
        // flag is set.
        if (usesPanSequence())
            t = panSequence + t;

        // The selected bits must fit a non-negative long. A result needing 64 significant bits
        // makes parseLong throw.
        long value = Long.parseLong(bytesToHex(BitOps.compressBits(hexToBytes(t), hexToBytes(issuerProprietaryBitmap))), 16);

        if (isDecimalFormat())
            return TokenFormat.formatDecimal(value);
        else
            return TokenFormat.format(value);
    }
    /**
     * @return True if the top bit of the first issuer action
     * flags byte is set
     */
    public boolean hasExtendedIaf()
    {
        // IAF first byte: 0x80 extended, 0x40 PAN sequence, 0x20 set means not online capable,
        // 0x10 decimal output.
        return (hexToBytes(issuerActionFlags)[0] & 0x80) != 0;
    }
    /**
     * @return True if the result is to be formatted as decimal
     */

    public boolean isDecimalFormat()
    {
        return (hexToBytes(issuerActionFlags)[0] & 0x10) != 0;
    }

    public boolean usesPanSequence()
    {
        return (hexToBytes(issuerActionFlags)[0] & 0x40) != 0;
    }

    public boolean isOnlineCapable()
    {
        return (hexToBytes(issuerActionFlags)[0] & 0x20) == 0;
    }

    public boolean isReady()
    {
        return true;
    }

    public String runTransaction() throws AccountException
    {
        validateFields();

        incrementAtc();

        return formatCryptogram(buildCryptogramInput());
    }

    public String execute(Hashtable argv) throws AccountException
    {
        return runTransaction();
    }

    public void incrementAtc() throws AccountException
    {
        // Overflow check.
        
        int count = Integer.parseInt(atc, 16);

        if (count >= 0xFFFF)
            throw createError(71);
        
        atc = Integer.toString(count + 1, 16);
        // Integer.toString drops leading zeros and uses lowercase digits. rightmostChars restores
        // the 4-digit width.
        atc = rightmostChars(atc, atcPad);

        // Write it out so that we don't potentially reuse it.
        
        store.write("ATC_", atc);
    }
    
    /**
     * Every field must be present, and the PAN sequence only when the IAF asks for it. All
     * failures use error 37.
     */
    public void validateFields() throws AccountException
    {
        requireNonEmpty(aip, 37);
        requireNonEmpty(atc, 37);
        requireNonEmpty(cid, 37);
        requireNonEmpty(issuerActionFlags, 37);
        requireNonEmpty(issuerProprietaryBitmap, 37);
        requireNonEmpty(issuerAppData, 37);
        requireNonEmpty(pan, 37);

        if (usesPanSequence())
            requireNonEmpty(panSequence, 37);

        requireNonEmpty(keyA, 37);
        requireNonEmpty(keyB, 37);
        requireNonEmpty(ao, 37);
        // This is set by default.
        requireNonEmpty(cvr, 37);
        requireNonEmpty(td, 37);
        requireNonEmpty(tecc, 37);
        requireNonEmpty(tt, 37);
        requireNonEmpty(tvr, 37);
        // This is default
        requireNonEmpty(aa, 37);
        requireNonEmpty(un, 37);
        requireNonEmpty(trcc, 37);
    }
}
