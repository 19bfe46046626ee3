package androidx.camera.core;

/**
 * Stand-in for CameraX's image proxy (not served): a camera frame; getImageInfo() gives its info.
 */
public interface ImageProxy {
    ImageInfo getImageInfo();
}
