package com.almevik.galtero_bridge.bluetooth_interface.models;

/** A PDU from the machine could not be decrypted. */
public class DecryptException extends RuntimeException {
    /**
     * Unchecked like CrcMismatchException, so callers need not declare it.
     */
    public DecryptException(String message) {
        super(message);
    }

    public DecryptException(Throwable cause) {
        super(cause);
    }
}
