package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.camera.core.d_2;
import androidx.camera.core.impl.q_2;
import androidx.camera.core.impl.s_2;
import androidx.camera.core.impl.u_2;
import androidx.camera.core.impl.w_2;

import camera.FrameInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class ObjectPoolTest {

    @Test
    public void takesInOrderAndHandsTheOldestOnOverflow() {
        List<String> dropped = new ArrayList<>();
        ObjectPool<String> pool = new ObjectPool<>(2, dropped::add);
        pool.release("a");
        pool.release("b");
        pool.release("c");
        assertEquals(List.of("a"), dropped);
        assertEquals("b", pool.take());
        assertEquals("c", pool.take());
        assertTrue(pool.isEmpty());
        try {
            pool.take();
            throw new AssertionError("empty pool gave an item");
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    public void keepsOnlySettledFrames() {
        List<d_2> handedBack = new ArrayList<>();
        ImageProxyPool pool = new ImageProxyPool(3, handedBack::add);
        FrameInfo settled = new FrameInfo(new w_2(s_2.PASSIVE_FOCUSED, q_2.CONVERGED, u_2.CONVERGED));
        FrameInfo searching = new FrameInfo(new w_2(s_2.LOCKED_FOCUSED, q_2.CONVERGED, u_2.SEARCHING));
        d_2 good = () -> settled;
        d_2 bad = () -> searching;
        pool.recycle(good);
        pool.recycle(bad);
        assertEquals(List.of(bad), handedBack);
        assertSame(good, pool.take());
        assertTrue(pool.isEmpty());
    }
}
