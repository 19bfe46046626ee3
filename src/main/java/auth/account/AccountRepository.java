package auth.account;

import com.aa.foundation.lib.AccountException;

import app.accounts.AccountsDatabaseHelper;

import java.util.Vector;

/**
 * The account storages registered with a client or manager, asked in the order they were added.
 */
public class AccountRepository {

  /**
   * Searched in insertion order; in find the first storage that holds the account wins.
   */
  public Vector<AccountStorage> entries = new Vector<AccountStorage>();

  public void addEntry(AccountStorage entry) {
    entries.addElement(entry);
  }

  /**
   * The first account that a storage holds under this id and type, or null.
   */
  public Account find(String id, AccountsDatabaseHelper.AccountType type) {
    for (AccountStorage entry : entries) {
      Account account = entry.getAccount(id, type);
      if (account != null) return account;
    }
    return null;
  }

  public void save(Account account) {
    for (AccountStorage entry : entries) {
      // Every storage gets the account, not only the one it was found in.
      entry.saveAccount(account);
    }
  }

  /**
   * Removes the account from every storage holding it; when none does, the storage's failure
   * comes back as code 34 (no such account).
   */
  public void delete(String id, AccountsDatabaseHelper.AccountType type) throws AccountException {
    boolean deleted = false;
    Exception failure = null;
    for (AccountStorage entry : entries) {
      try {
        entry.deleteAccount(id, type);
        // One storage deleting is enough; failures of the others are dropped.
        deleted = true;
      } catch (Exception e) {
        failure = e;
      }
    }
    // With no storages at all, failure is null and the error has no cause.
    if (!deleted) throw ErrorFactory.wrap(34, failure);
  }
}
