package app.bridge;

public final class ResourceIdPair {
    /**
     * Fixed resource ids for the two related entries; both must match the generated ids.
     */
    public static int primaryId = 0x7f0c0060;
    public static int secondaryId = 0x7f0c0061;
}
