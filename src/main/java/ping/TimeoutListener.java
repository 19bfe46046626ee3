package ping;

/**
 * Told by TimeoutThread when its latch was not counted down in time.
 */
public interface TimeoutListener {
    void onTimeout();
}
