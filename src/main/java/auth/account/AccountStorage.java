package auth.account;

import app.accounts.AccountsDatabaseHelper;

/**
 * A place where accounts are kept, looked up by lookup key and account type.
 */
public interface AccountStorage {

  /**
   * Returns null when this storage does not hold the account, so the next one is asked.
   */
  Account getAccount(String id, AccountsDatabaseHelper.AccountType type);

  void saveAccount(Account account);

  void deleteAccount(String id, AccountsDatabaseHelper.AccountType type) throws Exception;
}
