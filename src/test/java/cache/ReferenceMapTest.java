/*
 * Checks ReferenceMap, a map whose values are held through ValueReference objects, and its
 * factory. Lookups and containsValue go through the referenced values, and entries whose reference
 * is cleared drop out of get, size, keySet and values alike. The second map takes a function that
 * builds each reference, letting the test keep and clear them by hand.
 */
package cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import model.CacheValue;

import org.junit.Test;

public class ReferenceMapTest {

    @Test
    public void keepsValuesWeaklyAndMatchesThemById() {
        ReferenceMap map = ReferenceMapFactory.getInstance().get();
        // get() hands out a new map on each call.
        assertNotSame(map, ReferenceMapFactory.getInstance().get());
        assertTrue(ReferenceMapFactory.create().isEmpty());

        CacheValue value = new CacheValue("doc-1");
        // put here returns the value just stored.
        assertSame(value, map.put("a", value));
        assertSame(value, map.get("a"));
        assertTrue(map.containsKey("a"));
        // Another object with an equal, not identical, id.
        assertTrue(map.containsValue(new CacheValue(new String("doc-1"))));
        assertFalse(map.containsValue(new CacheValue("doc-2")));

        // Collection clears the weak reference, as the garbage collector does.
        List<ValueReference> refs = new ArrayList<>();
        ReferenceMap held = new ReferenceMap(v -> {
            ValueReference ref = new ValueReference(v);
            refs.add(ref);
            return ref;
        });
        held.put("kept", value);
        held.put("gone", new CacheValue("doc-3"));
        // Index 1 is the reference the second put built, the one for "gone".
        refs.get(1).clear();
        assertFalse(held.containsKey("gone"));
        // The cleared entry is gone from every view, not only from lookups.
        assertEquals(1, held.values().size());
        assertEquals(1, held.size());
        assertEquals(1, held.keySet().size());
    }
}
