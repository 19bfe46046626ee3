package journal;

import keystore.SecureStore;

import java.util.Vector;

/**
 * Hands each open and close of a key store on to the registered entries.
 */
public class Journal {

  public Vector<JournalEntry> entries = new Vector<JournalEntry>();

  public void add(JournalEntry entry) {
    entries.addElement(entry);
  }

  public void open(SecureStore store) {
    // Entries are called in the order they were added. An exception from one skips the entries
    // after it.
    for (JournalEntry entry : entries) entry.open(store);
  }

  public void close(SecureStore store) {
    for (JournalEntry entry : entries) entry.close(store);
  }
}
