package com.almevik.galtero_bridge.bluetooth_interface.models;

/** The CRC-16 of a decrypted PDU differs from the one it carries. */
public class CrcMismatchException extends RuntimeException {
    /**
     * Unchecked, so decoding code can throw it without declaring it.
     */
    public CrcMismatchException(String message) {
        super(message);
    }

    public CrcMismatchException(Throwable cause) {
        super(cause);
    }
}
