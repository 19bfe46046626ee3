package util;

/**
 * Conversions between a protocol byte and its unsigned value.
 */
public final class ByteConverter {
    private ByteConverter() { }

    public static byte toByte(int value) {
        return (byte) value;
    }

    public static int toInt(byte value) {
        return value & 0xFF;
    }
}
