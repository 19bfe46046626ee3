package otp;

import android.content.Context;

import app.accounts.AccountStore;
import auth.account.AccountManager;
import journal.DatabaseJournalEntry;

/**
 * The account manager of an app: its repository holds the app's account store, its journal the
 * app's journal entry.
 */
public class Provisioner extends AccountManager {

  public Provisioner(Context context) {
    addStoreEntry(new AccountStore(context));
    // Every instance adds its own journal entry. All of them write the same "pending" key of
    // AccountsJournal.
    addJournalEntry(new DatabaseJournalEntry(context));
  }
}
