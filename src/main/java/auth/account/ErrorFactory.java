package auth.account;

import com.aa.foundation.lib.AccountException;

import errors.AccountErrors;

/**
 * The account errors of the SDK, by code (see errors.AccountErrors).
 */
public class ErrorFactory {

  public static AccountException create(int code) {
    return AccountErrors.create(code);
  }

  /**
   * The error of this code, with the detail (such as what makes a parameter string invalid) as
   * its message.
   */
  public static AccountException createWithDetail(int code, String detail) {
    // The detail is the message, and there is no cause.
    return new AccountException(code, detail, null);
  }

  public static AccountException wrap(int code, Exception cause) {
    // The message gives only the code; the cause carries the detail.
    return new AccountException(code, "Account error " + code, cause);
  }
}
