package camera;

import androidx.camera.core.impl.w_2;

/**
 * Stand-in for CameraX's image info (androidx.camera, not served): what is known of a frame, here
 * the capture result it came from.
 */
public final class FrameInfo {

    public final w_2 captureResult;

    public FrameInfo(w_2 captureResult) {
        this.captureResult = captureResult;
    }
}
