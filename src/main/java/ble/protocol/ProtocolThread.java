package ble.protocol;

import android.os.Handler;
import android.os.HandlerThread;

import bridge.events.DataPacket;

/**
 * Background thread that takes the packets BleManager sends (a Message whose data holds the
 * DataPacket under "packet") and puts them into the connection's PacketQueue.
 */
public class ProtocolThread extends HandlerThread {
    private final PacketQueue queue;
    private Handler handler;

    public ProtocolThread(String name, PacketQueue queue) {
        super(name);
        this.queue = queue;
    }

    /** Waits until the thread has started its looper. */
    public synchronized Handler getHandler() {
        // Created once. Synchronized so concurrent callers share one Handler.
        if (handler == null) {
            handler = new Handler(getLooper(), msg -> {
                // A message without "packet" yields null, and null is enqueued as well.
                DataPacket packet = msg.getData().getParcelable("packet");
                queue.enqueue(packet);
                // true marks the message as handled.
                return true;
            });
        }
        return handler;
    }
}
