package host;

import androidx.annotation.NonNull;

import com.almevik.galtero_bridge.galtero_logger.GalteroLogger;

import app.lantalio.BlankViewFactory;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * The Flutter host activity: creates the logger, registers the platform views and sets the
 * handlers of the channels Dart calls.
 */
public class HostActivity extends FlutterFragmentActivity {
    public static final String LOGGER_CHANNEL = "galtero_logger";
    public static final String BLANK_VIEW = "blank_view";

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        GalteroLogger.createInstance(this, null);

        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory(BLANK_VIEW, new BlankViewFactory());

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), LOGGER_CHANNEL)
                .setMethodCallHandler(new LoggerChannel(this));
    }
}
