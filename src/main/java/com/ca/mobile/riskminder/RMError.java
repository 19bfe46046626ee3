package com.ca.mobile.riskminder;

/**
 * Error of the device DNA collection, with its numeric code (for example 1003 location,
 * 1007 JSON preparation).
 */
public class RMError extends Exception {
    /**
     * A code can be shared by several collectors; 1007 marks every JSON preparation failure.
     */
    private final int code;

    public RMError(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
