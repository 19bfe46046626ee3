/*
 * Dagger factory whose get returns a new, empty ReferenceMap with default weak references on every
 * call, so callers that inject it do not share one map. InstanceHolder keeps the factory itself as
 * a single instance, created when that nested class is first initialised.
 */
package cache;

import dagger.internal.Factory;

public final class ReferenceMapFactory implements Factory<ReferenceMap> {

    @Override
    public ReferenceMap get() {
        return create();
    }

    public static ReferenceMapFactory getInstance() {
        return ReferenceMapFactory.InstanceHolder.getInstance();
    }

    public static ReferenceMap create() {
        return new ReferenceMap();
    }

    public static final class InstanceHolder {
        public static final ReferenceMapFactory INSTANCE = new ReferenceMapFactory();

        public static ReferenceMapFactory getInstance() {
            return ReferenceMapFactory.InstanceHolder.INSTANCE;
        }
    }
}
