package host;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.almevik.galtero_bridge.galtero_logger.GalteroLogger;

import app.lantalio.BlankViewFactory;
import app.lantalio.GPayViewFactory;
import app.lantalio.WebViewFactory;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import it.evroza.wallet.networking.utils.GPaySession;

/**
 * The Flutter host activity: creates the logger, registers the platform views and sets the
 * handlers of the channels Dart calls.
 */
public class HostActivity extends FlutterFragmentActivity {
    public static final String LOGGER_CHANNEL = "galtero_logger";
    public static final String BLANK_VIEW = "blank_view";
    public static final String WALLET_CHANNEL = "nexi_interface";
    public static final String GPAY_VIEW = "gpay_button_view";
    public static final String WEB_VIEW = "wallet_web_view";

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        GalteroLogger.createInstance(this, null);

        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory(BLANK_VIEW, new BlankViewFactory());
        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory(GPAY_VIEW, new GPayViewFactory());
        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory(WEB_VIEW, new WebViewFactory());

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), LOGGER_CHANNEL)
                .setMethodCallHandler(new LoggerChannel(this));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), WALLET_CHANNEL)
                .setMethodCallHandler(new WalletChannel(this));
    }

    /** The Google Pay sheet answers here (request code 286). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GPaySession.Companion.handleGooglePayResult(requestCode, resultCode, data);
    }
}
