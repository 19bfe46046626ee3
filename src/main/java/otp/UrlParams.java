package otp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The provisioning parameter string, "name=value" pairs joined by "&" with URL-encoded values:
 * secret (the serialized key store), name, displayName, serial, expiry (seconds), pver, rsup,
 * pinType (number, 1 when missing) and roam. secret and name are required.
 */
public class UrlParams {

  public boolean valid;
  public String error;
  public String secret;
  public String name;
  public String displayName;
  public String serial;
  public String expiry;
  public String pver;
  public String rsup;
  public int pinType;

  public UrlParams(String params) {
    secret = value(params, "secret");
    name = value(params, "name");
    displayName = value(params, "displayName");
    serial = value(params, "serial");
    expiry = value(params, "expiry");
    pver = value(params, "pver");
    rsup = value(params, "rsup");
    pinType = pinTypeOf(params);

    // Checked in order, so only the first problem is reported. Null params end at "missing
    // secret".
    if (secret == null || secret.length() == 0) {
      error = "missing secret";
    } else if (name == null || name.length() == 0) {
      error = "missing name";
    } else if (pinType < 0) {
      error = "bad pinType";
    }
    // The fields are filled even when valid is false.
    valid = error == null;
  }

  /**
   * The decoded value of the first pair with this name, or null.
   */
  public static String value(String params, String key) {
    if (params == null) return null;
    // The first pair with the name wins: "name=a&name=b" gives "a". A pair without '=' or with an
    // empty name is skipped.
    for (String pair : params.split("&")) {
      int equals = pair.indexOf('=');
      if (equals > 0 && pair.substring(0, equals).equals(key)) {
        try {
          // '+' decodes to a space. A bad escape such as "%G1" gives null, the same as a missing
          // value.
          return URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * 1 when pinType is missing, -1 when it is not a number.
   */
  public static int pinTypeOf(String params) {
    String type = value(params, "pinType");
    if (type == null) return 1;
    try {
      // trim lets " 2 " parse as 2. "pinType=" decodes to an empty string and gives -1, not 1.
      return Integer.parseInt(type.trim());
    } catch (NumberFormatException e) {
      return -1;
    }
  }
}
