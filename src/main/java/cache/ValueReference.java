/*
 * Weak reference to a CacheValue whose identity in comparisons is the referent's id. ReferenceMap
 * uses the ReferenceFactory interface to decide how values are wrapped.
 */
package cache;

import java.lang.ref.WeakReference;

import model.CacheValue;

public class ValueReference extends WeakReference<CacheValue> {

    public interface ReferenceFactory {
        ValueReference create(CacheValue value);
    }

    public ValueReference(CacheValue referent) {
        super(referent);
    }

    public boolean hasSameId(Object otherValue) {
        CacheValue value = this.get();
        return otherValue instanceof CacheValue && value != null && value.getId().equals(((CacheValue) otherValue).getId());
    }

    public boolean isCleared() {
        return this.get() == null;
    }

    /**
     * Two references are equal only while both are live and their CacheValues have equal ids, so a
     * cleared reference is equal to nothing, not even itself.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WeakReference)) {
            return false;
        }
        WeakReference other = (WeakReference) o;
        CacheValue value = this.get();
        Object otherValue = other.get();
        return value != null && otherValue instanceof CacheValue && value.getId().equals(((CacheValue) otherValue).getId());
    }

    /**
     * Uses the referent's hashCode while it is live and 0 once it is cleared, so the hash of a
     * stored reference changes when its value is collected.
     */
    @Override
    public int hashCode() {
        return this.get() != null ? this.get().hashCode() : 0;
    }
}
