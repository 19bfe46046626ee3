package auth.account;

import com.aa.foundation.lib.AccountException;

/**
 * One account operation, run through AccountManager.runGuarded.
 */
public interface GuardedTask {

  /**
   * Other exceptions thrown here are wrapped as code 1 by runGuarded.
   */
  Object execute() throws AccountException;
}
