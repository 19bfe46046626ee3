/*
 * Read-only map entry that pairs a cache key with a weak value reference, as built by
 * ReferenceMap.entrySet. getValue dereferences the reference on every call, so it returns null
 * once the value has been collected.
 */
package cache;

import java.util.Map;

import model.CacheValue;

public class CacheEntry implements Map.Entry<String, CacheValue> {

    public final String key;
    public final ValueReference valueRef;

    public CacheEntry(String key, ValueReference valueRef) {
        this.key = key;
        this.valueRef = valueRef;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public CacheValue getValue() {
        return this.valueRef.get();
    }

    @Override
    public CacheValue setValue(final CacheValue object) {
        // Entries cannot change their value; a new value has to be stored through the map's put.
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CacheEntry)) {
            return false;
        }

        CacheEntry that = (CacheEntry) o;
        // Two entries are equal only when their keys match and both references still hold values
        // with equal ids, as ValueReference.equals decides. An entry whose value was collected is
        // never equal to another entry.
        return !(!this.key.equals(that.getKey()) || !this.valueRef.equals(that.valueRef));
    }

    @Override
    public int hashCode() {
        return this.key.hashCode() * 31 + this.valueRef.hashCode();
    }

}
