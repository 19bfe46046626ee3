package uri;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The key URI an account is provisioned from, e.g. "https://pay.example.com/otp"; its host is
 * the account's label.
 */
public class KeyUri {

  public URI uri;

  /**
   * Throws when the text is not a URI with a scheme and a host.
   */
  public KeyUri(String text) throws URISyntaxException {
    uri = new URI(text.trim());
    if (uri.getScheme() == null || uri.getHost() == null) {
      throw new URISyntaxException(text, "a key URI needs a scheme and a host");
    }
  }

  public String getLabel() {
    return uri.getHost();
  }
}
