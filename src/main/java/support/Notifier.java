package support;

import auth.account.AuthClient;

/**
 * Notifications of the authenticator go to this client.
 */
public class Notifier {

  public AuthClient client;

  public Notifier(AuthClient client) {
    this.client = client;
  }
}
