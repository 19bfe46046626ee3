/*
 * Drives AppInitializer through provider metadata: initializers listed with the value
 * "androidx.startup" are discovered and created, dependencies before dependents, each once. The
 * nested Named classes log their simple names to the shared CREATED list, which the assertions
 * read to learn creation order and count. Because both that list and AppInitializer.sInstance are
 * static, the test clears them before it starts.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import androidx.startup.InitializationProvider;
import androidx.startup.Initializer;
import androidx.startup.StartupException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    /**
     * Static so initializer instances, built by AppInitializer rather than by the test, can record
     * into it.
     */
    static final List<String> CREATED = new ArrayList<>();

    public abstract static class Named implements Initializer<String> {
        @Override
        public String create(Context context) {
            // Recording and returning the simple name lets resolve() and CREATED be checked
            // against plain strings.
            CREATED.add(getClass().getSimpleName());
            return getClass().getSimpleName();
        }

        @Override
        public List<Class<? extends Initializer<?>>> dependencies() {
            return Collections.emptyList();
        }
    }

    public static class Base extends Named {
    }

    public static class Top extends Named {
        @Override
        public List<Class<? extends Initializer<?>>> dependencies() {
            // Top needs Base, so Base must be created first even though Top is put into the
            // metadata first.
            return List.of(Base.class);
        }
    }

    public static class Ping extends Named {
        @Override
        public List<Class<? extends Initializer<?>>> dependencies() {
            // Ping and Pong depend on each other, forming a cycle.
            return List.of(Pong.class);
        }
    }

    public static class Pong extends Named {
        @Override
        public List<Class<? extends Initializer<?>>> dependencies() {
            return List.of(Ping.class);
        }
    }

    @Test
    public void createsDeclaredInitializersOnceDependenciesFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.getProviderInfo(new ComponentName(context, InitializationProvider.class), 0);
        info.metaData = new Bundle();
        info.metaData.putString(Top.class.getName(), "androidx.startup");
        info.metaData.putString(Base.class.getName(), "androidx.startup");
        // Ping is listed under another value, so discovery skips it and initFromProvider never
        // reaches the cycle.
        info.metaData.putString(Ping.class.getName(), "not.startup");
        shadowOf(pm).addOrUpdateProvider(info);
        // Resets the singleton so getInstance builds a new initializer that reads the metadata
        // above.
        AppInitializer.sInstance = null;
        CREATED.clear();

        AppInitializer initializer = AppInitializer.getInstance(context);
        initializer.initFromProvider();
        // Base appears once though it is both listed and a dependency of Top.
        assertEquals(List.of("Base", "Top"), CREATED);
        assertTrue(initializer.isDiscovered(Top.class));
        assertEquals("Top", initializer.resolve(Top.class));
        assertSame(initializer.get(Base.class), initializer.get(Base.class));
        // Still two: neither resolve nor get created anything again.
        assertEquals(2, CREATED.size());

        try {
            // Asking for Ping directly walks Ping, Pong, Ping and fails with StartupException.
            initializer.get(Ping.class);
            throw new AssertionError("a cycle was initialized");
        } catch (StartupException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Cycle detected."));
        }
    }
}
