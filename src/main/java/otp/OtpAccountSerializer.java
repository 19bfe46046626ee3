package otp;

import auth.account.Account;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * An OTP account as the JSON kept in the accounts table: its key store record ("record"), its
 * attribute table ("attributes") and the account's other fields.
 */
public class OtpAccountSerializer {

  public static String serialize(Account account) {
    try {
      JSONObject json = new JSONObject();
      // deserialize reads this back with getString and passes it to the Account constructor.
      json.put("record", account.buildRecord());
      // Attributes come back through getString, so their values return as strings.
      json.put("attributes", new JSONObject((Map) account.attributes));
      // put with a null value leaves the key out, and optString(name, null) turns the absent key
      // back into null.
      json.put("accountKey", account.accountKey);
      json.put("alternateName", account.alternateName);
      json.put("displayName", account.displayName);
      json.put("issuer", account.issuer);
      json.put("serverUrl", account.serverUrl);
      json.put("logoUrl", account.logoUrl);
      json.put("provUrl", account.provUrl);
      json.put("lastUse", account.lastUse);
      json.put("serial", account.serial);
      json.put("name", account.name);
      json.put("alias", account.alias);
      json.put("secretId", account.secretId);
      json.put("pver", account.pver);
      json.put("deviceLabel", account.deviceLabel);
      json.put("pinType", account.pinType);
      // These numeric and boolean fields are always written. deserialize requires them.
      json.put("createdAt", account.createdAt);
      json.put("lastUsed", account.lastUsed);
      json.put("expiresAt", account.expiresAt);
      json.put("useCount", account.useCount);
      json.put("blocked", account.blocked);
      json.put("rsup", account.rsup);
      return json.toString();
    } catch (Exception e) {
      // An unchecked exception, so callers need no throws clause. The message keeps the cause's
      // text.
      throw new RuntimeException("Error formatting account - " + e.getMessage(), e);
    }
  }

  /**
   * Null for text that is not such an account.
   */
  public static Account deserialize(String text) {
    try {
      JSONObject json = new JSONObject(text);
      // A missing "record" or "attributes" throws, and the method then returns null.
      Account account = new Account(json.getString("record"));
      JSONObject attributes = json.getJSONObject("attributes");
      for (Iterator<String> names = attributes.keys(); names.hasNext(); ) {
        String name = names.next();
        account.attributes.put(name, attributes.getString(name));
      }
      account.accountKey = json.optString("accountKey", null);
      account.alternateName = json.optString("alternateName", null);
      account.displayName = json.optString("displayName", null);
      account.issuer = json.optString("issuer", null);
      account.serverUrl = json.optString("serverUrl", null);
      account.logoUrl = json.optString("logoUrl", null);
      account.provUrl = json.optString("provUrl", null);
      account.lastUse = json.optString("lastUse", null);
      account.serial = json.optString("serial", null);
      account.name = json.optString("name", null);
      account.alias = json.optString("alias", null);
      account.secretId = json.optString("secretId", null);
      account.pver = json.optString("pver", null);
      account.deviceLabel = json.optString("deviceLabel", null);
      // getInt, getLong and getBoolean throw on a missing key. Such text yields null instead of
      // defaults.
      account.pinType = json.getInt("pinType");
      account.createdAt = json.getLong("createdAt");
      account.lastUsed = json.getLong("lastUsed");
      account.expiresAt = json.getLong("expiresAt");
      account.useCount = json.getInt("useCount");
      account.blocked = json.getBoolean("blocked");
      account.rsup = json.getBoolean("rsup");
      return account;
    } catch (Exception e) {
      // Every failure, including null text, ends here. The cause is not kept.
      return null;
    }
  }
}
