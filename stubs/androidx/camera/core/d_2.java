package androidx.camera.core;

import camera.FrameInfo;

/**
 * Stand-in for CameraX's image proxy (not served): a camera frame; S() gives its info.
 */
public interface d_2 {
    FrameInfo S();
}
