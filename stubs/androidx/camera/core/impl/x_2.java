package androidx.camera.core.impl;

import camera.FrameInfo;

/**
 * Stand-in for CameraX's capture-result lookup (not served): a(info) gives the capture result a
 * frame's info carries, or null.
 */
public final class x_2 {

    public static w_2 a(FrameInfo info) {
        return info.captureResult;
    }
}
