package app.ble.callbacks;

/**
 * Told when the machine link is ready for the protocol, or when the machine cannot be found.
 */
public interface ConnectionCallback {
    void onReady();

    /**
     * Called instead of onReady when the machine cannot be found.
     */
    void onDeviceNotFound();
}
