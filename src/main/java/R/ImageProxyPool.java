/*
 * Keeps a bounded pool of camera frames, accepting only frames whose capture metadata shows focus,
 * exposure and white balance all settled. Every other frame goes straight to the release
 * listener's onOverflow, as do older frames the pool pushes out when it is full.
 */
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
        final ImageInfo imageInfo = imageProxy.getImageInfo();
        // Settled frames may still push out the pool's oldest frame, which then reaches
        // onOverflow.
        if (isFocusSettled(imageInfo)) {
            super.release(imageProxy);
        } else {
            releaseListener.onOverflow(imageProxy);
        }
    }

    public final boolean isFocusSettled(final ImageInfo imageInfo) {
        final CameraCaptureResult captureResult = CameraCaptureResults.retrieveCameraCaptureResult(imageInfo);
        // Both the locked and the passive focused autofocus states count as settled, and any other
        // state rejects the frame.
        if (captureResult.getAfState() != AfState.LOCKED_FOCUSED && captureResult.getAfState() != AfState.PASSIVE_FOCUSED) {
            return false;
        }
        if (captureResult.getAeState() != AeState.CONVERGED) {
            return false;
        }
        return captureResult.getAwbState() == AwbState.CONVERGED;
    }

}
