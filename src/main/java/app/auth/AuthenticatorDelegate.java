package app.auth;

/**
 * The app's side of the push authenticator client.
 */
public interface AuthenticatorDelegate {
}
