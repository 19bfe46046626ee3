package platform;

/**
 * The platform the SDK runs on; the client installs one at start.
 */
public abstract class Platform {

  public static Platform current;

  public static void install(Platform platform) {
    current = platform;
  }
}
