package androidx.camera.core.impl;

/**
 * Stand-in for CameraX's capture metadata (not served): the auto-focus, auto-exposure and
 * auto-white-balance states.
 */
public final class CameraCaptureMetaData {

    /**
     * CameraX also has UNKNOWN and INACTIVE states, which this stub lacks.
     */
    public enum AfState {
        SCANNING,
        PASSIVE_FOCUSED,
        LOCKED_FOCUSED
    }

    public enum AeState {
        SEARCHING,
        CONVERGED
    }

    public enum AwbState {
        SEARCHING,
        CONVERGED
    }
}
