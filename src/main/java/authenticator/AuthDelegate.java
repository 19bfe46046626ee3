package authenticator;

import android.content.Context;

/**
 * Holds the app's callback for the authenticator client.
 */
public class AuthDelegate {

  public Context context;
  public AuthCallback callback;

  public AuthDelegate(Context context, AuthCallback callback) {
    // The context is kept as given, not turned into the application context.
    this.context = context;
    this.callback = callback;
  }
}
