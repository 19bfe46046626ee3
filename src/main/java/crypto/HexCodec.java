/*
 * Converts between hexadecimal text and byte arrays, two digits per byte.
 */
package crypto;

/**
 * Hexadecimal text to bytes and back.
 */
public class HexCodec
{
    public static byte[] decode(String s)
    {
        // Each byte needs exactly two digits, so odd lengths are rejected before any parsing; an
        // empty string gives an empty array.
        if (s.length() % 2 != 0)
            throw new IllegalArgumentException("Odd-length hex string");

        byte[] out = new byte[s.length() / 2];

        for (int i = 0; i < out.length; i ++)
        {
            // Character.digit returns -1 for a non-hex character and accepts either letter case;
            // for example "a7" gives hi 10 and lo 7, so the byte is 0xA7 (-89).
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);

            if (hi < 0 || lo < 0)
                throw new IllegalArgumentException("Not a hex string: " + s);

            out[i] = (byte)((hi << 4) | lo);
        }

        return out;
    }

    public static String encode(byte[] data)
    {
        StringBuilder sb = new StringBuilder(data.length * 2);

        for (byte b : data)
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));

        // forDigit produces lowercase letters, so the result is uppercased; byte -1 becomes "FF".
        return sb.toString().toUpperCase();
    }
}
