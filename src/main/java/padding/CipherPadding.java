package padding;

/**
 * Block padding of the machine's AES frames (PKCS#7): every pad byte holds the pad length, and a
 * block-aligned PDU gets a whole block of padding.
 */
public class CipherPadding {
    /** Fills buf from length to its end; buf is already sized to the next block boundary. */
    public void pad(byte[] buf, int length) {
        // Example: 13 bytes in a 16-byte buffer give three bytes of 0x03. A full block of data
        // gets sixteen bytes of 0x10.
        byte count = (byte) (buf.length - length);
        for (int i = length; i < buf.length; i++) buf[i] = count;
    }

    /** Number of pad bytes at the end of a decrypted block sequence. */
    public int countPadding(byte[] data) {
        // The last byte is read unsigned. Empty data throws ArrayIndexOutOfBoundsException before
        // the range check.
        int count = data[data.length - 1] & 0xFF;
        if (count < 1 || count > 16 || count > data.length) throw new IllegalArgumentException("bad padding");
        return count;
    }
}
