package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import beacon.BeaconScanner;
import androidkeystore.AndroidKeyStoreProvider;
import codec.ArgsCodec;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import logcollector.LogCollector;
import machine.StandInBeacons;
import machine.StandInMachine;

/**
 * The example: starts HostActivity under Robolectric and plays the Dart side from a script, one
 * call a line ("channel method {json arguments}"; # starts a comment; $COLLECTOR stands for the
 * log collector's URL). Prints every reply or error and every message the app sends to Dart.
 * The stand-in machine and its beacons act on lines "machine method [args]" and "beacons method
 * [args]" (a StandInMachine or StandInBeacons method); "await EVENT" waits for that machine event.
 * Run: mvn -q test -Dtest=ScriptPlayer -Dscript=example/sample.calls
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptPlayer {
    /** What the Dart side saw: one line per reply, error and message from the app. */
    public final List<String> transcript = new ArrayList<>();
    /** The calls the app sent to Dart. */
    public final List<MethodCall> sent = new ArrayList<>();
    public HostActivity activity;
    public StandInMachine machine;
    public StandInBeacons beacons;
    private DartExecutor dart;

    @Test
    public void play() throws Exception {
        play(Files.readAllLines(Paths.get(System.getProperty("script", "example/sample.calls"))));
    }

    public void play(List<String> lines) throws Exception {
        AndroidKeyStoreProvider.install();
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        dart.setDartSide((channel, call, reply) -> {
            sent.add(call);
            print("to Dart " + channel + " " + call.method + " " + text(call.arguments));
        });
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BeaconScanner.instance.bleClient = beacons = new StandInBeacons();
        machine = new StandInMachine("00:11:22:33:44:55", 4886718345L, "0123456789abcdef".getBytes());
        try (LogCollector collector = new LogCollector(record -> print("collector got " + record))) {
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] parts = line.replace("$COLLECTOR", collector.url()).split("\\s+", 3);
                if (parts[0].equals("await")) await(parts[1]);
                else if (parts[0].equals("machine") || parts[0].equals("beacons")) act(parts[0].equals("machine") ? machine : beacons, parts[1], parts[2]);
                else call(parts[0], parts[1], parts.length > 2 ? parts[2] : "");
            }
            Thread.sleep(300); // lets the last uploads reach the collector
        }
    }

    /** Sends one call from Dart, runs the main looper until the app is idle, and gives the answer's line. */
    public String call(String channel, String method, String json) {
        Object args = ArgsCodec.INSTANCE.decodeMessage(ByteBuffer.wrap(json.getBytes(StandardCharsets.UTF_8)));
        print("call " + channel + " " + method + " " + json);
        dart.dispatch(channel, new MethodCall(method, args), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                print("  reply " + text(result));
            }

            @Override
            public void error(String code, String message, Object details) {
                print("  error " + code + " " + message + (details == null ? "" : " " + text(details)));
            }

            @Override
            public void notImplemented() {
                print("  not implemented");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return transcript.get(transcript.size() - 1).trim();
    }

    /** Has the stand-in machine or beacons act, as a script line asks. */
    private void act(Object target, String method, String json) throws Exception {
        print(target.getClass().getSimpleName() + " " + method + " " + json);
        List<?> args = (List<?>) ArgsCodec.INSTANCE.decodeMessage(ByteBuffer.wrap(json.getBytes(StandardCharsets.UTF_8)));
        for (java.lang.reflect.Method m : target.getClass().getMethods())
            if (m.getName().equals(method) && m.getParameterCount() == args.size()) m.invoke(target, args.toArray());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app has sent Dart this machine event; gives its message. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> await(String event) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (MethodCall call : new ArrayList<>(sent))
                if (call.arguments instanceof Map && event.equals(((Map<String, Object>) call.arguments).get("event")))
                    return (Map<String, Object>) call.arguments;
            Thread.sleep(5);
        }
        throw new AssertionError("no " + event);
    }

    private synchronized void print(String line) {
        transcript.add(line);
        System.out.println(line);
    }

    private static String text(Object value) {
        ByteBuffer encoded = ArgsCodec.INSTANCE.encodeMessage(value);
        return encoded == null ? "null" : StandardCharsets.UTF_8.decode(encoded).toString();
    }
}
