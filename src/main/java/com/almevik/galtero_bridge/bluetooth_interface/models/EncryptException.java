package com.almevik.galtero_bridge.bluetooth_interface.models;

/** A PDU for the machine could not be encrypted. */
public class EncryptException extends Exception {
    /**
     * Checked, unlike the decrypt errors, so every encrypting caller must handle it.
     */
    public EncryptException(String message) {
        super(message);
    }

    public EncryptException(Throwable cause) {
        super(cause);
    }
}
