package journal;

import keystore.SecureStore;

/**
 * Told when a key store is taken into use and when it is done with.
 */
public interface JournalEntry {

  /**
   * Called with the store before it is used. close gets the same store after use.
   */
  void open(SecureStore store);

  void close(SecureStore store);
}
