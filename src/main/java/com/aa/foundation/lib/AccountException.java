package com.aa.foundation.lib;

/**
 * Error of an account or OTP operation, identified by its numeric code.
 */
public class AccountException extends com.aa.foundation.lib.base.Exception
{
    public AccountException(int code)
    {
        // The default message names the code, so code 12 reads "Account error 12".
        this(code, "Account error " + code, null);
    }

    public AccountException(int code, String message, Throwable cause)
    {
        super(code, message, cause);
    }
}
