package errors;

import com.aa.foundation.lib.AccountException;

/**
 * Factory of the account errors the algorithms throw.
 */
public class AccountErrors
{
    public static AccountException create(int code)
    {
        // The message defaults to "Account error" plus the code, and no cause is attached.
        return new AccountException(code);
    }
}
