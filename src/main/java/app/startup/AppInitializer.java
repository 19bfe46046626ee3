/*
 * Runs app startup initializers. It finds Initializer classes listed in the
 * InitializationProvider's manifest meta-data whose value matches the startup string resource,
 * then creates each one after its dependencies. Results are cached in mInitialized by initializer
 * class, so each is created at most once through the shared singleton. get, and resolve through
 * it, create components lazily under the shared lock, using the same recursive initialize with a
 * set that tracks the current chain to catch cycles.
 */
package app.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import androidx.startup.InitializationProvider;
import androidx.startup.Initializer;
import androidx.startup.StartupException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.tracing.Trace;

public final class AppInitializer {

    public static final Object lock = new Object();
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile AppInitializer sInstance;
    public final Context mContext;
    public final Set<Class<? extends Initializer<?>>> mDiscovered;
    public final Map<Class<?>, Object> mInitialized;

    public AppInitializer(Context context) {
        // Keeps the application context, so the singleton doesn't hold on to the Context it was
        // first given.
        mContext = context.getApplicationContext();
        mDiscovered = new HashSet<>();
        mInitialized = new HashMap<>();
    }

    public static AppInitializer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }

    // Reads the initializers declared in the meta-data of the InitializationProvider.
    public void initFromProvider() {
        try {
            Trace.beginSection("Startup");
            ComponentName provider = new ComponentName(
                    mContext.getPackageName(),
                    InitializationProvider.class.getName()
            );
            ProviderInfo providerInfo = mContext.getPackageManager()
                    .getProviderInfo(provider, PackageManager.GET_META_DATA);
            Bundle metadata = providerInfo.metaData;
            discoverFromMetadata(metadata);
        } catch (PackageManager.NameNotFoundException exception) {
            throw new StartupException(exception);
        } finally {
            Trace.endSection();
        }
    }

    @SuppressWarnings("unchecked")
    public void discoverFromMetadata(Bundle metadata) {
        String startup = mContext.getString(StartupIds.metadataValueResId);
        try {
            if (metadata != null) {
                Set<Class<?>> initializing = new HashSet<>();
                for (String key : metadata.keySet()) {
                    // Entries whose value isn't a string read as null and are skipped.
                    String value = metadata.getString(key, null);
                    if (startup.equals(value)) {
                        // A listed class that can't be loaded aborts startup with a
                        // StartupException; loaded classes that don't implement Initializer are
                        // ignored.
                        Class<?> clazz = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            mDiscovered.add((Class<? extends Initializer<?>>) clazz);
                        }
                    }
                }
                // Components already created as another component's dependency are taken from the
                // cache.
                for (Class<? extends Initializer<?>> component : mDiscovered) {
                    initialize(component, initializing);
                }
            }
        } catch (ClassNotFoundException exception) {
            throw new StartupException(exception);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class<? extends Initializer<?>> component) {
        synchronized (lock) {
            Object initialized = mInitialized.get(component);
            if (initialized == null) {
                // A fresh chain set is used, since this starts a new dependency walk.
                initialized = initialize(component, new HashSet<>());
            }
            return (T) initialized;
        }
    }

    // Creates the component after its dependencies; "initializing" holds the chain being built to detect cycles.
    @SuppressWarnings("unchecked")
    public final <T> T initialize(
            Class<? extends Initializer<?>> component,
            Set<Class<?>> initializing) {

        Object result;
        boolean traceEnabled = Trace.isEnabled();
        try {
            if (traceEnabled) {
                Trace.beginSection(component.getSimpleName());
            }
            // Example: if A depends on B and B depends on A, initialize(A) adds A and
            // initialize(B) adds B. B's dependency A is then found in the set, so this throws. The
            // outer catch blocks wrap it, so callers see a StartupException.
            if (initializing.contains(component)) {
                String message = String.format(
                        "Cannot initialize %s. Cycle detected.", component.getName()
                );
                throw new IllegalStateException(message);
            }
            if (!mInitialized.containsKey(component)) {
                initializing.add(component);
                Object instance;
                try {
                    Initializer<?> initializer = (Initializer<?>) component.getDeclaredConstructor()
                            .newInstance();

                    List<Class<? extends Initializer<?>>> dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class<? extends Initializer<?>> clazz : dependencies) {
                            if (!mInitialized.containsKey(clazz)) {
                                initialize(clazz, initializing);
                            }
                        }
                    }
                    instance = initializer.create(mContext);
                    // Removing the class once it is built means a class reached twice through
                    // different paths, such as a shared dependency, is taken from the cache
                    // instead of being reported as a cycle.
                    initializing.remove(component);
                    mInitialized.put(component, instance);
                } catch (Throwable throwable) {
                    // Any failure, including a missing no-argument constructor, is wrapped.
                    throw new StartupException(throwable);
                }
                result = instance;
            } else {
                result = mInitialized.get(component);
            }
        } finally {
            Trace.endSection();
        }
        return (T) result;
    }

    /**
     * Typed form of get that infers T from the initializer's type parameter.
     */
    public <T> T resolve(Class<? extends Initializer<T>> component) {
        return get(component);
    }

    /**
     * False for classes that were only created through get or as dependencies and never found in
     * meta-data.
     */
    public boolean isDiscovered(Class<? extends Initializer<?>> component) {
        return mDiscovered.contains(component);
    }

}
