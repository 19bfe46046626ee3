package androidx.camera.core;

import androidx.camera.core.impl.CameraCaptureResult;

/**
 * Stand-in for CameraX's image info (not served): what is known of a frame, here the capture
 * result it came from.
 */
public final class ImageInfo {

    public final CameraCaptureResult captureResult;

    public ImageInfo(CameraCaptureResult captureResult) {
        this.captureResult = captureResult;
    }
}
