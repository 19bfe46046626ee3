package auth.account;

import com.aa.foundation.lib.AccountException;

/**
 * One account operation, run through AccountManager2.runGuarded.
 */
public interface GuardedTask {

  Object execute() throws AccountException;
}
