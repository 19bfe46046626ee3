package androidx.camera.core.impl;

/**
 * Stand-in for CameraX's auto-focus state (not served).
 */
public enum s_2 {
    SCANNING,
    PASSIVE_FOCUSED,
    LOCKED_FOCUSED
}
