/*
 * Callback for items that a pool hands back rather than keeps.
 */
package R;

public interface ReleaseListener<T> {
    void onOverflow(T item);
}
