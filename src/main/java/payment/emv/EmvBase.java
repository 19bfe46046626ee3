package payment.emv;

import com.aa.foundation.lib.AccountException;
import crypto.CryptoProvider;
import crypto.HexCodec;
import errors.AccountErrors;
import store.DataStore;

/**
 * Base class for the EMV and OCRA algorithms.
 * Provides factory methods and utility methods for the derived classes.
 *
 * @see CryptogramGenerator
 * @see CardAuthenticator
 * @see VisaCvnAuthenticator
 * @see OcraOtpGenerator
 * @see TimeBasedOcraGenerator
 */
abstract public class EmvBase
{
    /**
     * Contains a reference to the store object passed to
     * the constructor.
     */
    public DataStore store;
    /**
     * The only constructor for this base class.
     * @param store Contains a reference to the store object, used to read data.
     */
    public EmvBase(DataStore store)
    {
        this.store = store;
    }
    /**
     * Throws an AccountException if the string is null or empty.
     * @param s The string to be tested
     * @param errorCode The error code of the thrown exception.
     * @throws AccountException Thrown on the given error code if s.length() == 0 or
     * s == null
     */
    public static void requireNonEmpty(String s, int errorCode)
            throws AccountException
    {
        if (s == null || s.length() == 0)
            throw createError(errorCode);
    }
    /**
     * Factory method for AccountException.
     * @param errorCode The error code of the exception.
     * @return An AccountException with the given error code.
     */
    public static AccountException createError(int errorCode)
    {
        return AccountErrors.create(errorCode);
    }
    /**
     * Utility method to retrieve the rightmost contents.
     * Prepends the padding string to the string and returns as many
     * rightmost characters as the padding string is long.
     * @param s The string to be truncated
     * @param pad The padding string
     * @return The new string, which will be exactly as long as the padding string.
     */
    public static String rightmostChars(String s, String pad)
    {
        // Example: "1A" with pad "0000" gives "001A", and "12345" gives "2345". Input longer than
        // the pad keeps only its rightmost characters.
        s = pad + s;
        return s.substring(s.length() - pad.length());
    }
    /**
     * Utility to create a binary array from a string of hex values.
     * @param s The hex string to be converted
     * @return The binary array
     */
    public static byte[] hexToBytes(String s)
    {
        return HexCodec.decode(s);
    }
    /**
     * Utility to create a hex string from a binary array containing
     * binary data.
     * @param s The binary data
     * @return The hex string
     */
    public static String bytesToHex(byte[] s)
    {
        return HexCodec.encode(s);
    }
    /**
     * Utility to encrypt a block of data using the
     * crypto provider's cipher.
     * @param key The key bytes
     * @param input The data to be encrypted
     * @return The encrypted data
     */
    public static byte[] encrypt(byte[] key, byte[] input)
    {
        return CryptoProvider.getCipher().encrypt(key, input);
    }

    /**
     * Returns an empty string for zero or negative lengths.
     */
    public static String zeros(int length)
    {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < length; i ++)
            sb.append('0');

        return sb.toString();
    }
    /**
     * Convenience method to find the value for a key
     * in the store object.
     * @param key The key to find the value for
     * @return The value for this key, or null
     */
    public String lookupValue(String key)
    {
        return store.read(key);
    }

    public String lookupOrDefault(String key, String defaultValue)
    {
        // Only a missing value falls back to the default. An empty stored value is kept, and
        // validateFields later rejects it.
        String value = lookupValue(key);
        return value != null ? value : defaultValue;
    }
}
