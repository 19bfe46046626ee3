/*
 * Process-wide table from a Flutter platform-view id to the live view. Each view's constructor
 * fills it, and each view's dispose empties it.
 */
package app.lantalio;

import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    public static final PlatformViewRegistry instance = new PlatformViewRegistry();
    public final Map<Integer, PlatformView> views = new HashMap<>();

    public static PlatformViewRegistry getInstance() {
        return instance;
    }

    /**
     * Registering a second view under an existing id replaces the first one.
     */
    public void register(int id, PlatformView view) {
        views.put(id, view);
    }

    /**
     * Removes the view under whichever id it was registered.
     */
    public void unregister(PlatformView view) {
        views.values().remove(view);
    }

    /**
     * Returns null when no view is registered under the id.
     */
    public PlatformView getView(int id) {
        return views.get(id);
    }
}
