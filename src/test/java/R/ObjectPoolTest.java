package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.CameraCaptureMetaData.AeState;
import androidx.camera.core.impl.CameraCaptureMetaData.AfState;
import androidx.camera.core.impl.CameraCaptureMetaData.AwbState;
import androidx.camera.core.impl.CameraCaptureResult;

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
        List<ImageProxy> handedBack = new ArrayList<>();
        ImageProxyPool pool = new ImageProxyPool(3, handedBack::add);
        ImageInfo settled = new ImageInfo(new CameraCaptureResult(AfState.PASSIVE_FOCUSED, AeState.CONVERGED, AwbState.CONVERGED));
        ImageInfo searching = new ImageInfo(new CameraCaptureResult(AfState.LOCKED_FOCUSED, AeState.CONVERGED, AwbState.SEARCHING));
        ImageProxy good = () -> settled;
        ImageProxy bad = () -> searching;
        pool.recycle(good);
        pool.recycle(bad);
        assertEquals(List.of(bad), handedBack);
        assertSame(good, pool.take());
        assertTrue(pool.isEmpty());
    }
}
