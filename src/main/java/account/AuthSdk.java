package account;

import auth.account.AccountRepository;
import auth.account.AccountStorage;

/**
 * The push authenticator's account repository; clients register their account stores with it.
 */
public class AuthSdk extends AccountRepository {

  /**
   * Storages added here are asked in registration order by find and save.
   */
  public void register(AccountStorage storage) {
    addEntry(storage);
  }
}
