/*
 * Returns the 3A states set at construction; CameraX's own CameraCaptureResult is an interface.
 */
package androidx.camera.core.impl;

import androidx.camera.core.impl.CameraCaptureMetaData.AeState;
import androidx.camera.core.impl.CameraCaptureMetaData.AfState;
import androidx.camera.core.impl.CameraCaptureMetaData.AwbState;

/**
 * Stand-in for CameraX's capture result (not served): the 3A states a frame was taken with.
 */
public final class CameraCaptureResult {

    public final AfState afState;
    public final AeState aeState;
    public final AwbState awbState;

    public CameraCaptureResult(AfState afState, AeState aeState, AwbState awbState) {
        this.afState = afState;
        this.aeState = aeState;
        this.awbState = awbState;
    }

    public AfState getAfState() {
        return afState;
    }

    public AeState getAeState() {
        return aeState;
    }

    public AwbState getAwbState() {
        return awbState;
    }
}
