/*
 * Maps string keys to cache values but holds each value only weakly, so a value can be
 * garbage-collected while its key stays until a sweep removes it. put wraps each value through a
 * ReferenceFactory. evictCleared removes dead entries after put and remove and before size and
 * isEmpty. Lookups treat a collected value as absent, and entrySet and values return snapshots
 * that skip collected values.
 */
package cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import model.CacheValue;

public class ReferenceMap implements Map<String, CacheValue> {

    public final HashMap<String, ValueReference> referenceMap;
    /**
     * Wraps each value stored by put and each value copied into entrySet; the no-argument
     * constructor supplies a plain ValueReference.
     */
    public final ValueReference.ReferenceFactory valueFactory;

    public ReferenceMap() {
        this(new ValueReference.ReferenceFactory() {
            @Override
            public ValueReference create(CacheValue value) {
                return new ValueReference(value);
            }
        });
    }

    public ReferenceMap(ValueReference.ReferenceFactory valueFactory) {
        this.referenceMap = new HashMap();
        this.valueFactory = valueFactory;
    }

    /**
     * Entries are removed through the iterator, because removing from the map inside this loop
     * would throw ConcurrentModificationException.
     */
    public final void evictCleared() {
        Iterator<Map.Entry<String, ValueReference>> eIt = this.referenceMap.entrySet().iterator();
        while (eIt.hasNext()) {
            Map.Entry<String, ValueReference> entry = eIt.next();
            if (entry.getValue().isCleared()) {
                eIt.remove();
            }
        }
    }

    @Override
    public CacheValue get(Object o) {
        ValueReference ref = this.referenceMap.get(o);
        // Returns null both for an unknown key and for a key whose value was collected but not yet
        // evicted.
        return ref != null ? ref.get() : null;
    }

    /**
     * Returns the value just stored, not the previous one, and the sweep that follows can also
     * drop other keys whose values were collected.
     */
    @Override
    public CacheValue put(String s, CacheValue document) {
        this.referenceMap.put(s, this.valueFactory.create(document));
        this.evictCleared();
        return document;
    }

    @Override
    public void clear() {
        this.referenceMap.clear();
    }

    @Override
    public boolean containsKey(Object o) {
        // A key whose value was collected reports false even before it is evicted.
        return this.referenceMap.containsKey(o) && this.get(o) != null;
    }

    /**
     * Matches by id through hasSameId rather than by equals, so a different CacheValue instance
     * with the same id counts as present.
     */
    @Override
    public boolean containsValue(Object o) {
        Iterator<ValueReference> it = this.referenceMap.values().iterator();
        ValueReference ref;

        do {
            if (!it.hasNext()) {
                return false;
            }

            ref = it.next();
        } while (!ref.hasSameId(o));

        return true;
    }

    @Override
    public CacheValue remove(Object o) {
        ValueReference ref = this.referenceMap.remove(o);
        this.evictCleared();
        return ref != null ? ref.get() : null;
    }

    /**
     * Builds a new set on each call and wraps every live value in a reference from the factory.
     */
    @Override
    public Set<Entry<String, CacheValue>> entrySet() {
        Set<Entry<String, CacheValue>> entries = new HashSet<>();
        for (Map.Entry<String, ValueReference> entry : this.referenceMap.entrySet()) {
            ValueReference ref = entry.getValue();
            if (!ref.isCleared()) {
                entries.add(new CacheEntry(entry.getKey(), this.valueFactory.create(ref.get())));
            }
        }

        return entries;
    }

    @Override
    public boolean isEmpty() {
        this.evictCleared();
        return this.referenceMap.isEmpty();
    }

    /**
     * Returns the backing map's live key view without a sweep, so it can still list keys whose
     * values were collected.
     */
    @Override
    public Set<String> keySet() {
        return this.referenceMap.keySet();
    }

    @Override
    public void putAll(Map<? extends String, ? extends CacheValue> map) {
        // Delegates to put, so every inserted entry triggers a full sweep of collected values.
        for (Entry<? extends String, ? extends CacheValue> entry : map.entrySet()) {
            this.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public int size() {
        this.evictCleared();
        return this.referenceMap.size();
    }

    /**
     * The returned list is a separate snapshot, so changing it does not change the map.
     */
    @Override
    public Collection<CacheValue> values() {
        Collection<CacheValue> valueList = new ArrayList();
        for (ValueReference ref : this.referenceMap.values()) {
            if (!ref.isCleared()) {
                valueList.add(ref.get());
            }
        }

        return valueList;
    }

}
