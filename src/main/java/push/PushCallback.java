package push;

import app.auth.AuthClient;

/**
 * Push messages for the authenticator go to this client.
 */
public class PushCallback {

  public AuthClient client;

  public PushCallback(AuthClient client) {
    this.client = client;
  }
}
