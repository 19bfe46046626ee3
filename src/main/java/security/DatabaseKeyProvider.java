package security;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * The passphrase of the encrypted accounts database: 32 random bytes as hex, made once per
 * install and kept in the app's private preferences.
 */
public class DatabaseKeyProvider {

  public static synchronized String getDatabaseKey(Context context) {
    SharedPreferences preferences =
        context.getSharedPreferences("AccountsDatabaseKey", Context.MODE_PRIVATE);
    String key = preferences.getString("key", null);
    if (key == null) {
      byte[] bytes = new byte[32];
      new SecureRandom().nextBytes(bytes);
      StringBuilder hex = new StringBuilder();
      for (byte b : bytes) hex.append(String.format("%02x", b));
      key = hex.toString();
      preferences.edit().putString("key", key).commit();
    }
    return key;
  }
}
