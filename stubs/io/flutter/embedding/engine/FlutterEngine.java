/* Stand-in for the Flutter embedding (not served by any registry): only what the app calls, so that HostActivity runs without a Flutter engine. */
package io.flutter.embedding.engine;

import android.app.Activity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController;

    public FlutterEngine(Activity activity) {
        platformViewsController = new PlatformViewsController(activity);
        dartExecutor.setMessageHandler(PlatformViewsController.CHANNEL, platformViewsController);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }
}
