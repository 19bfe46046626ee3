package app.bridge;

public final class ResourceIds {
    /**
     * Fixed resource id; it must match the generated id in the app's resources.
     */
    public static int resourceId = 0x7f0900cd;
}
