/* Stand-in for the Flutter embedding (not served by any registry): only what the app calls, so that HostActivity runs without a Flutter engine. */
package io.flutter.plugin.platform;

import android.app.Activity;
import android.content.MutableContextWrapper;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Keeps the view factories and, on Dart's "create" call of the flutter/platform_views channel
 * ({id, viewType, params}), creates the view and adds it to the activity, as the engine does;
 * on "dispose" ({id}) it takes the view out and disposes of it.
 */
public class PlatformViewsController implements PlatformViewRegistry, MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "flutter/platform_views";

    private final Activity activity;
    public final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();

    public PlatformViewsController(Activity activity) {
        this.activity = activity;
    }

    public PlatformViewRegistry getRegistry() {
        return this;
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("dispose".equals(call.method) && views.containsKey(call.<Integer>argument("id"))) {
            PlatformView view = views.remove(call.<Integer>argument("id"));
            ((ViewGroup) view.getView().getParent()).removeView(view.getView());
            view.dispose();
            result.success(null);
            return;
        }
        if (!"create".equals(call.method)) {
            result.notImplemented();
            return;
        }
        Integer id = call.argument("id");
        String viewType = call.argument("viewType");
        PlatformViewFactory factory = factories.get(viewType);
        if (id == null || factory == null) {
            result.error("error", "Unknown view type " + viewType, null);
            return;
        }
        try {
            PlatformView view = factory.create(new MutableContextWrapper(activity), id, call.argument("params"));
            activity.addContentView(view.getView(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            views.put(id, view);
            result.success(id);
        } catch (Exception e) {
            result.error("error", String.valueOf(e), null);
        }
    }
}
