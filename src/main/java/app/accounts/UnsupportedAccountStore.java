/*
 * Implements AccountStorage with each of its three methods throwing a RuntimeException that
 * carries the shared message.
 */
package app.accounts;

import auth.account.Account;
import auth.account.AccountStorage;

public class UnsupportedAccountStore implements AccountStorage {
    public static String message = "ProxyStore: Unsupported method";

    /**
     * Returns rather than throws, so each call site writes throw unsupported() and gets its own
     * stack trace.
     */
    public static RuntimeException unsupported() {
        return new RuntimeException(UnsupportedAccountStore.message);
    }

    @Override
    public Account getAccount(String id, AccountsDatabaseHelper.AccountType type) {
        throw unsupported();
    }

    @Override
    public void saveAccount(Account account) {
        throw unsupported();
    }

    @Override
    public void deleteAccount(String id, AccountsDatabaseHelper.AccountType type) {
        throw unsupported();
    }
}
