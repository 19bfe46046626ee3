package keystore;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The key store of an OTP account: named fields (USER, ORG_, TYPE, PTYP, MPL_, key material,
 * counters and the algorithm's parameters), serialized as a JSON object.
 */
public class SecureStore {

  /**
   * LinkedHashMap keeps the fields in the order they were first put.
   */
  public Map<String, String> fields = new LinkedHashMap<String, String>();

  public String getValue(String name) {
    return fields.get(name);
  }

  /**
   * A null value removes the field.
   */
  public void put(String name, String value) {
    if (value == null) {
      fields.remove(name);
    } else {
      fields.put(name, value);
    }
  }

  public String serialize() {
    // KeyStoreFactory.fromString reads this text back into a SecureStore.
    return new JSONObject(fields).toString();
  }
}
