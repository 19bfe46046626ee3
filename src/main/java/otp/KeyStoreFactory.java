package otp;

import com.aa.foundation.lib.AccountException;

import auth.account.ErrorFactory;
import cipher.PinCipher;
import keystore.SecureStore;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Reads key store records (what SecureStore.serialize writes) and gives the PIN cipher of a store.
 */
public class KeyStoreFactory {

  /**
   * Text that is not a record fails with code 42.
   */
  public static SecureStore fromString(String text) throws AccountException {
    try {
      JSONObject json = new JSONObject(text);
      SecureStore store = new SecureStore();
      for (Iterator<String> names = json.keys(); names.hasNext(); ) {
        String name = names.next();
        // Keys are copied in the JSONObject's iteration order. getString returns non-string values
        // as text.
        store.put(name, json.getString(name));
      }
      return store;
    } catch (Exception e) {
      // Any failure, including null text, is reported with code 42.
      throw ErrorFactory.wrap(42, e);
    }
  }

  public static PinCipher forStore(SecureStore store) {
    // Every call builds a new cipher over the given store.
    return new PinCipher(store);
  }
}
