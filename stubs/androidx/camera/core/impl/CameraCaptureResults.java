package androidx.camera.core.impl;

import androidx.camera.core.ImageInfo;

/**
 * Stand-in for CameraX's capture-result lookup (not served): the capture result a frame's info
 * carries, or null.
 */
public final class CameraCaptureResults {

    public static CameraCaptureResult retrieveCameraCaptureResult(ImageInfo info) {
        return info.captureResult;
    }
}
