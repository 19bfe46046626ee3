package authenticator;

/**
 * The app's side of the authenticator: gives the device's push token.
 */
public interface AuthCallback {

  /**
   * Returns the current push token of this device.
   */
  String getDeviceToken();
}
