package com.aa.foundation.lib.network;

/**
 * Error while registering with or talking to the authentication service.
 */
public class CACommException extends com.aa.foundation.lib.base.Exception
{
    /**
     * There is no shorter constructor, so each error states its code explicitly.
     */
    public CACommException(int code, String message, Throwable cause)
    {
        super(code, message, cause);
    }
}
