package androidx.camera.core.impl;

/**
 * Stand-in for CameraX's auto-white-balance state (not served).
 */
public enum u_2 {
    SEARCHING,
    CONVERGED
}
