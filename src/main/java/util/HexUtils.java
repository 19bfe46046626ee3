package util;

import java.nio.charset.StandardCharsets;

/**
 * Hex text of bytes for logs and span names, and the bytes of protocol literals.
 */
public final class HexUtils {
    private HexUtils() { }

    public static String byteToHex(byte b) {
        return String.format("0x%02X", b & 0xFF);
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

    public static String toHex(byte[] data) {
        return bytesToHex(data);
    }

    /** Hex bytes separated by spaces. */
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

    /** The ASCII bytes of a protocol literal. */
    public static byte[] stringToBytes(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
