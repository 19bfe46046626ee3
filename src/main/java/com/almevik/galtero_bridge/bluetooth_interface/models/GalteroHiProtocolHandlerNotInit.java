package com.almevik.galtero_bridge.bluetooth_interface.models;

/** The protocol handler was used before init(). */
public class GalteroHiProtocolHandlerNotInit extends Exception {
    /**
     * Checked, so a caller that may run before init() must catch or declare it.
     */
    public GalteroHiProtocolHandlerNotInit(String message) {
        super(message);
    }

    public GalteroHiProtocolHandlerNotInit(Throwable cause) {
        super(cause);
    }
}
