/*
 * Setup runs in a fixed order. The logger instance is created first, before any channel that uses
 * it is registered. The MachineChannel object is kept in a field because it serves three roles: it
 * is a method-call handler, it is a sender to Dart, and it is an event-bus subscriber. Its bus
 * registration lasts until onDestroy. Activity results are passed to the Google Pay session
 * handling.
 */
package host;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.almevik.galtero_bridge.galtero_logger.GalteroLogger;

import org.greenrobot.eventbus.EventBus;

import app.lantalio.BlankViewFactory;
import app.lantalio.GPayViewFactory;
import app.lantalio.WebViewFactory;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import it.evroza.wallet.networking.utils.GPaySession;

/**
 * The Flutter host activity: creates the logger, registers the platform views, sets the
 * handlers of the channels Dart calls and subscribes the machine channel to the event bus.
 */
public class HostActivity extends FlutterFragmentActivity {
    public static final String LOGGER_CHANNEL = "galtero_logger";
    public static final String MACHINE_CHANNEL = "galtero_machine";
    public static final String BLANK_VIEW = "blank_view";
    public static final String WALLET_CHANNEL = "nexi_interface";
    public static final String GPAY_VIEW = "gpay_button_view";
    public static final String WEB_VIEW = "wallet_web_view";

    private MachineChannel machineChannel;

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // The uploader is null at this point. Dart's setUploadConfig call on the logger channel
        // runs createInstance again, this time with a real uploader.
        GalteroLogger.createInstance(this, null);

        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory(BLANK_VIEW, new BlankViewFactory());
        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory(GPAY_VIEW, new GPayViewFactory());
        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory(WEB_VIEW, new WebViewFactory());

        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        new MethodChannel(messenger, LOGGER_CHANNEL).setMethodCallHandler(new LoggerChannel(this));
        // The channel builds its own MethodChannel on the same name for calls to Dart, while the
        // instance created below receives Dart's calls and hands them to it.
        machineChannel = new MachineChannel(this, messenger, MACHINE_CHANNEL);
        new MethodChannel(messenger, MACHINE_CHANNEL).setMethodCallHandler(machineChannel);
        EventBus.getDefault().register(machineChannel);
        new MethodChannel(messenger, WALLET_CHANNEL).setMethodCallHandler(new WalletChannel(this));
    }

    /** The Google Pay sheet answers here (request code 286). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its request code, is handed to GPaySession after the
        // superclass has seen it.
        GPaySession.Companion.handleGooglePayResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the default bus from delivering events to
        // this activity's channel once the activity is destroyed.
        EventBus.getDefault().unregister(machineChannel);
        super.onDestroy();
    }
}
