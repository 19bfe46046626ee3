/*
 * Holds up to capacity items in a deque under one lock. release inserts at the front and take
 * removes from the back, so take hands out the oldest item first.
 */
package R;

import java.util.ArrayDeque;

public class ObjectPool<T> {

    public final Object lock = new Object();
    public final ArrayDeque<T> items;
    public final ReleaseListener<T> releaseListener;

    public final int capacity;

    public ObjectPool(final int capacity, ReleaseListener<T> releaseListener) {
        this.capacity = capacity;
        items = new ArrayDeque<>(capacity);
        this.releaseListener = releaseListener;
    }

    public T take() {
        synchronized (lock) {
            // ArrayDeque.removeLast throws NoSuchElementException when the pool is empty.
            return items.removeLast();
        }
    }

    public void release(final T item) {
        T dequeued = null;
        synchronized (lock) {
            // When full, drop the oldest item to make room
            if (items.size() >= capacity) {
                // Calling take while holding lock is allowed because Java monitors are reentrant.
                dequeued = take();
            }

            items.addFirst(item);
        }

        // The listener runs after the lock is released.
        if (releaseListener != null && dequeued != null) {
            releaseListener.onOverflow(dequeued);
        }
    }

    public boolean isEmpty() {
        synchronized (lock) {
            return items.isEmpty();
        }
    }

}
