package crypto;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

/**
 * The block cipher and MAC the OTP algorithms use, over javax.crypto.
 */
public class CryptoProvider
{
    public static Cipher getCipher()
    {
        return new Cipher();
    }

    public static Mac getMac()
    {
        return new Mac();
    }

    /** Triple DES (EDE) on single 8-byte blocks; the key is 24 bytes, A||B||A for two-key use. */
    public static class Cipher
    {
        public byte[] encrypt(byte[] key, byte[] block)
        {
            try
            {
                // ECB with NoPadding means block must be a multiple of 8 bytes, or doFinal throws.
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DESede/ECB/NoPadding");
                // A key the provider cannot use fails here and comes out as
                // IllegalArgumentException.
                cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
                return cipher.doFinal(block);
            }
            catch (GeneralSecurityException e)
            {
                // Checked crypto failures become unchecked, so callers need not declare them.
                throw new IllegalArgumentException(e);
            }
        }
    }

    /** HMAC-SHA1. */
    public static class Mac
    {
        public byte[] hmac(byte[] key, byte[] data)
        {
            try
            {
                // A new Mac is made for each call, so concurrent callers share no state.
                javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(key, "HmacSHA1"));
                return mac.doFinal(data);
            }
            catch (GeneralSecurityException e)
            {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
