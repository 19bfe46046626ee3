package journal;

import android.content.Context;
import android.content.SharedPreferences;

import keystore.SecureStore;

/**
 * Keeps a copy of the key store in use until it is closed, so that an operation cut short leaves
 * the record it started from.
 */
public class DatabaseJournalEntry implements JournalEntry {

  public SharedPreferences preferences;

  public DatabaseJournalEntry(Context context) {
    preferences = context.getSharedPreferences("AccountsJournal", Context.MODE_PRIVATE);
  }

  @Override
  public void open(SecureStore store) {
    // commit() writes synchronously, so the copy is stored before the operation goes on. A second
    // open replaces it.
    preferences.edit().putString("pending", store.serialize()).commit();
  }

  @Override
  public void close(SecureStore store) {
    // Once removed, the AccountsJournal file no longer holds a copy to fall back on.
    preferences.edit().remove("pending").commit();
  }
}
