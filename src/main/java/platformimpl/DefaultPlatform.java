package platformimpl;

import platform.Platform;

/**
 * The Android platform.
 */
public class DefaultPlatform extends Platform {
}
