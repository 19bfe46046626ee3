package app.bridge;

public final class ResourceIdPair {
    /**
     * Fixed ids of the two fragment layouts; both must match the generated ids.
     */
    public static int fragmentBlank = 0x7f0c0060;
    public static int fragmentGpayButton = 0x7f0c0061;
}
