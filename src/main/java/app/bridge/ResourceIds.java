package app.bridge;

public final class ResourceIds {
    /**
     * Fixed id of the Google Pay button view; it must match the generated id in the app's resources.
     */
    public static int payButton = 0x7f0900cd;
}
