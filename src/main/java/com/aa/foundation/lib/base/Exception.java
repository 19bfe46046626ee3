package com.aa.foundation.lib.base;

/**
 * Base of the authenticator library's exceptions: a numeric error code with a message and cause.
 */
public class Exception extends java.lang.Exception
{
    /**
     * Fixed at construction; getCode returns this same value for the exception's whole life.
     */
    private final int code;

    public Exception(int code, String message, Throwable cause)
    {
        super(message, cause);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
