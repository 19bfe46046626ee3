package model;

/**
 * A value kept in a cache.ReferenceMap; values are told apart by their id.
 */
public class CacheValue {

    public final String id;

    public CacheValue(String id) {
        // id must not be null, since hashCode dereferences it.
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    // Follows the id, as ValueReference.equals does, so equal references hash alike.
    @Override
    public int hashCode() {
        return this.id.hashCode();
    }
}
