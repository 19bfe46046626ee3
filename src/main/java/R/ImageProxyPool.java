package R;

import camera.FrameInfo;

import androidx.camera.core.d_2;
import androidx.camera.core.impl.q_2;
import androidx.camera.core.impl.s_2;
import androidx.camera.core.impl.u_2;
import androidx.camera.core.impl.w_2;
import androidx.camera.core.impl.x_2;

public final class ImageProxyPool extends ObjectPool<d_2> {
    public ImageProxyPool(int capacity, ReleaseListener<d_2> releaseListener) {
        super(capacity, releaseListener);
    }

    public void recycle(final d_2 imageProxy) {
        final FrameInfo tagBundle = imageProxy.S();
        if (isFocusSettled(tagBundle)) {
            super.release(imageProxy);
        } else {
            releaseListener.onOverflow(imageProxy);
        }
    }

    public final boolean isFocusSettled(final FrameInfo tagBundle) {
        final w_2 captureResult = x_2.a(tagBundle);
        if (captureResult.k() != s_2.LOCKED_FOCUSED && captureResult.k() != s_2.PASSIVE_FOCUSED) {
            return false;
        }
        if (captureResult.h() != q_2.CONVERGED) {
            return false;
        }
        return captureResult.d() == u_2.CONVERGED;
    }

}
