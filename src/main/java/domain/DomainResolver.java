package domain;

/**
 * Finds the issuer's domain in an account label.
 */
public class DomainResolver {

  /**
   * The last two labels of a host name, lowercased ("Pay.Example.com" gives "example.com"); an
   * IP address is its own domain; a label without a dot has none (null).
   */
  public static String resolve(String label) {
    // A label with no dot returns null before any lowercasing.
    if (label == null || label.indexOf('.') < 0) return null;
    String host = label.toLowerCase();
    if (host.matches("[0-9.]+")) return host;
    String[] parts = host.split("\\.");
    return parts[parts.length - 2] + "." + parts[parts.length - 1];
  }
}
