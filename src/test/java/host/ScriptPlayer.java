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
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import beacon.BeaconScanner;
import androidkeystore.AndroidKeyStoreProvider;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import it.evroza.wallet.state.WalletStateManager;
import logcollector.LogCollector;
import machine.StandInBeacons;
import machine.StandInMachine;

/**
 * The example: starts HostActivity under Robolectric and plays the Dart side from a script, one
 * call a line ("channel method {json arguments}"; # starts a comment; $COLLECTOR stands for the
 * log collector's URL). Prints every reply or error and every message the app sends to Dart.
 * The stand-in machine and its beacons act on lines "machine method [args]" and "beacons method
 * [args]" (a StandInMachine or StandInBeacons method); "await EVENT" waits for that machine event.
 * The wallet's user acts on lines "person method [arg ...]" (a WalletUser method); $WALLET stands
 * for the stand-in wallet backend's host, $OTP for the OTP it sent, $TRANSACTION for the payment
 * the person last asked for, $CARD and $EPURSE for the last card and e-purse ids in a reply.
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
    /**
     * The random suffix gives each player its own customer name, so earlier runs do not collide
     * with it.
     */
    public final WalletUser person = new WalletUser("SAMPLECO" + UUID.randomUUID().toString().substring(0, 8));
    private String transaction = "", card = "", ePurse = "";
    private DartExecutor dart;

    @Test
    public void play() throws Exception {
        // Without -Dscript, the sample script is played.
        play(Files.readAllLines(Paths.get(System.getProperty("script", "example/sample.calls"))));
    }

    public void play(List<String> lines) throws Exception {
        AndroidKeyStoreProvider.install();
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        // A new install: what an earlier run in this JVM left in the wallet's memory is gone.
        if (WalletStateManager.INSTANCE.isConfigured()) WalletStateManager.INSTANCE.clearState(activity);
        // Cleared so the script's enrollment starts with no customer name.
        WalletStateManager.INSTANCE.setCustomerName("");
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
                // Placeholders are replaced on each line, so $CARD, $EPURSE, $TRANSACTION and $OTP
                // take the values left by earlier lines.
                String[] parts = line.replace("$COLLECTOR", collector.url()).replace("$WALLET", person.backend.getHostname())
                        .replace("$OTP", String.valueOf(person.sentOtp())).replace("$TRANSACTION", transaction)
                        .replace("$CARD", card).replace("$EPURSE", ePurse).split("\\s+", 3);
                if (parts[0].equals("await")) await(parts[1]);
                else if (parts[0].equals("person")) act(parts[1], parts.length > 2 ? parts[2].split("\\s+") : new String[0]);
                else if (parts[0].equals("machine") || parts[0].equals("beacons")) act(parts[0].equals("machine") ? machine : beacons, parts[1], parts[2]);
                else call(parts[0], parts[1], parts.length > 2 ? parts[2] : "");
            }
            Thread.sleep(300); // lets the last uploads reach the collector
        }
    }

    /** Sends one call from Dart, runs the main looper until the app is idle, and gives the answer's line. */
    public String call(String channel, String method, String json) {
        // Arguments go through the Flutter message codec as the Dart side would send them.
        Object args = StandardMessageCodec.INSTANCE.decodeMessage(ByteBuffer.wrap(json.getBytes(StandardCharsets.UTF_8)));
        print("call " + channel + " " + method + " " + json);
        String[] answer = {null};
        dart.dispatch(channel, new MethodCall(method, args), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                print(answer[0] = "  reply " + text(result));
            }

            @Override
            public void error(String code, String message, Object details) {
                print(answer[0] = "  error " + code + " " + message + (details == null ? "" : " " + text(details)));
            }

            @Override
            public void notImplemented() {
                print(answer[0] = "  not implemented");
            }
        });
        // The wallet answers once its backend (and the person) have: runs the main looper meanwhile.
        for (int i = 0; i < 6000 && (i == 0 || answer[0] == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                person.act(activity);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if (answer[0] == null) sleep(10);
        }
        // Keeps the last card and e-purse ids seen; a reply with no id leaves the previous value.
        card = last("paymentCardId", answer[0], card);
        ePurse = last("walletId", answer[0], ePurse);
        return answer[0] == null ? "no answer" : answer[0].trim();
    }

    private static String last(String key, String reply, String otherwise) {
        // String.valueOf turns a missing answer into "null", which matches nothing, so the old
        // value is kept.
        Matcher id = Pattern.compile("\"" + key + "\":(\\d+)").matcher(String.valueOf(reply));
        // Takes the first match in this reply, and only a digits-only id.
        return id.find() ? id.group(1) : otherwise;
    }

    /** Has the wallet's user (or the merchant) act, as a script line asks. */
    private void act(String method, String[] args) {
        print("person " + method + " " + String.join(" ", args));
        // Script arguments arrive as strings; the payment amount is parsed as a long.
        if (method.equals("typeCard")) person.typeCard(args[0], args[1]);
        else if (method.equals("asksPayment")) transaction = String.valueOf(person.asksPayment(Long.parseLong(args[0])));
        else if (method.equals("reopensTheApp")) reopenApp();
    }

    /** A new process: the wallet's session token lives only in memory. */
    public void reopenApp() {
        WalletStateManager.INSTANCE.setAccessToken("");
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Has the stand-in machine or beacons act, as a script line asks. */
    private void act(Object target, String method, String json) throws Exception {
        print(target.getClass().getSimpleName() + " " + method + " " + json);
        List<?> args = (List<?>) StandardMessageCodec.INSTANCE.decodeMessage(ByteBuffer.wrap(json.getBytes(StandardCharsets.UTF_8)));
        // Matches by name and argument count only; every public method that fits is called.
        for (java.lang.reflect.Method m : target.getClass().getMethods())
            if (m.getName().equals(method) && m.getParameterCount() == args.size()) m.invoke(target, args.toArray());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app has sent Dart this machine event; gives its message. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> await(String event) throws InterruptedException {
        // Up to 1000 rounds with a 5 ms sleep each, about 5 s plus looper time, before giving up.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Iterates a copy, so messages added while checking do not break the loop.
            for (MethodCall call : new ArrayList<>(sent))
                if (call.arguments instanceof Map && event.equals(((Map<String, Object>) call.arguments).get("event")))
                    return (Map<String, Object>) call.arguments;
            Thread.sleep(5);
        }
        throw new AssertionError("no " + event);
    }

    /**
     * Synchronized because both the collector callback and the call replies print here.
     */
    private synchronized void print(String line) {
        transcript.add(line);
        System.out.println(line);
    }

    private static String text(Object value) {
        ByteBuffer encoded = StandardMessageCodec.INSTANCE.encodeMessage(value);
        // A null encoding shows as "null" rather than throwing.
        return encoded == null ? "null" : StandardCharsets.UTF_8.decode(encoded).toString();
    }
}
