package R;

import androidx.camera.core.ImageInfo;

import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.CameraCaptureMetaData.AeState;
import androidx.camera.core.impl.CameraCaptureMetaData.AfState;
import androidx.camera.core.impl.CameraCaptureMetaData.AwbState;
import androidx.camera.core.impl.CameraCaptureResult;
import androidx.camera.core.impl.CameraCaptureResults;

public final class ImageProxyPool extends ObjectPool<ImageProxy> {
    public ImageProxyPool(int capacity, ReleaseListener<ImageProxy> releaseListener) {
        super(capacity, releaseListener);
    }

    public void recycle(final ImageProxy imageProxy) {
        final ImageInfo tagBundle = imageProxy.getImageInfo();
        if (isFocusSettled(tagBundle)) {
            super.release(imageProxy);
        } else {
            releaseListener.onOverflow(imageProxy);
        }
    }

    public final boolean isFocusSettled(final ImageInfo tagBundle) {
        final CameraCaptureResult captureResult = CameraCaptureResults.retrieveCameraCaptureResult(tagBundle);
        if (captureResult.getAfState() != AfState.LOCKED_FOCUSED && captureResult.getAfState() != AfState.PASSIVE_FOCUSED) {
            return false;
        }
        if (captureResult.getAeState() != AeState.CONVERGED) {
            return false;
        }
        return captureResult.getAwbState() == AwbState.CONVERGED;
    }

}
