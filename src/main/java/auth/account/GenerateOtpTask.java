package auth.account;

import java.util.Hashtable;

/**
 * The OTP generation task: extras holds the caller's attribute table going in and the filled
 * table (e.g. TIMELEFT) coming out.
 */
public abstract class GenerateOtpTask implements GuardedTask {

  /**
   * A null table makes execute use a fresh one. It is replaced only on success.
   */
  public Hashtable extras;
}
