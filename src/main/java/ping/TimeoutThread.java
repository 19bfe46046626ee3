/*
 * Runs a one-shot timeout on its own thread, which the constructor starts. run waits up to
 * timeoutMs on signalThread. Unless the latch is counted down first, it calls the listener's
 * onTimeout and sets timedOut; an interrupt counts as a timeout. The listener is held weakly, so
 * if it has been collected nothing is called and timedOut stays false.
 */
package ping;

import androidx.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@VisibleForTesting
public final class TimeoutThread extends Thread {
    public final WeakReference<TimeoutListener> callback;
    public final long timeoutMs;
    public final CountDownLatch signalThread;
    public boolean timedOut;

    public TimeoutThread(TimeoutListener callback, long timeoutMs) {
        this.callback = new WeakReference(callback);
        this.timeoutMs = timeoutMs;
        this.signalThread = new CountDownLatch(1);
        this.timedOut = false;
        this.start();
    }

    public final void notifyTimeout() {
        TimeoutListener callbackStrong = this.callback.get();
        if (callbackStrong != null) {
            callbackStrong.onTimeout();
            this.timedOut = true;
        }
    }

    @Override
    public final void run() {
        try {
            if (!this.signalThread.await(this.timeoutMs, TimeUnit.MILLISECONDS)) {
                this.notifyTimeout();
            }
        } catch (InterruptedException ignored) {
            this.notifyTimeout();
        }
        return;
    }
}
