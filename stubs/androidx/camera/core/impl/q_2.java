package androidx.camera.core.impl;

/**
 * Stand-in for CameraX's auto-exposure state (not served).
 */
public enum q_2 {
    SEARCHING,
    CONVERGED
}
