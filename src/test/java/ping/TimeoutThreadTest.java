/*
 * Checks that TimeoutThread calls its listener once when its wait runs out, and not at all when
 * signalled first. Also checks that UrlRequestThread builds a ping URL from ordered parameters and
 * logs it.
 */
package ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TimeoutThreadTest {

    @Test
    public void firesOnceOnTimeoutAndNotWhenSignalled() throws InterruptedException {
        AtomicInteger late = new AtomicInteger();
        TimeoutListener lateListener = late::incrementAndGet;
        TimeoutThread expired = new TimeoutThread(lateListener, 20);
        // join is called without start, so these checks rely on the constructor having started the
        // thread.
        expired.join();
        assertEquals(1, late.get());
        assertTrue(expired.timedOut);

        AtomicInteger early = new AtomicInteger();
        TimeoutListener earlyListener = early::incrementAndGet;
        TimeoutThread signalled = new TimeoutThread(earlyListener, 10_000);
        // Counting down signalThread well before the 10 s wait ends lets the thread finish without
        // calling the listener.
        signalled.signalThread.countDown();
        signalled.join();
        assertEquals(0, early.get());
        assertFalse(signalled.timedOut);
    }

    @Test
    public void handsThePingUrlToTheSender() throws InterruptedException {
        Map<String, String> params = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, which fixes the query order; the space is expected
        // as %20, not +.
        params.put("ad_id", "a b");
        params.put("tag", "ping");
        UrlRequestThread thread = new UrlRequestThread(null, params);
        thread.start();
        thread.join();
        assertEquals("https://pagead2.googlesyndication.com/pagead/gen_204?id=gmob-apps&ad_id=a%20b&tag=ping",
                ShadowLog.getLogsForTag("PingSender").get(0).msg);
    }
}
