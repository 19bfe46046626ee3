package security;

import android.content.Context;
import android.content.SharedPreferences;

import crypto.HexCodec;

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
      key = HexCodec.encode(bytes);
      preferences.edit().putString("key", key).commit();
    }
    return key;
  }
}
