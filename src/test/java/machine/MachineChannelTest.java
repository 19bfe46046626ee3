/*
 * Robolectric tests that drive HostActivity's machine channel as Dart would, using ScriptPlayer.
 * call sends a method with JSON arguments and returns the reply as text, either "reply <data>" or
 * "error <code> <message>". dart.sent collects the events the app sends back, and dart.await waits
 * for one. dart.machine and dart.beacons play the BLE side. connect goes through scanning,
 * advertising, connecting and answering the connected request. setUp opens a logger task whose
 * spanId goes into every call's context, and tearDown stops scanning and BleManager so the next
 * test starts with neither running.
 */
package machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.almevik.galtero_bridge.galtero_logger.GalteroLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.ble.BleManager;
import beacon.BeaconScanner;
import galtero.logging.CodedPayload;
import galtero.logging.EventType;
import host.HostActivity;
import host.ScriptPlayer;
import io.flutter.plugin.common.MethodCall;

/**
 * The machine jobs against the stand-in machine and beacons, entering through HostActivity's
 * machine channel, with ScriptPlayer playing Dart: it reads the events the app sends and answers
 * the requests by their callbackId.
 */
@RunWith(RobolectricTestRunner.class)
public class MachineChannelTest {
    /**
     * The BLE address the beacons advertise for SERIAL, and the one a connection must resolve to.
     */
    static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Sent as a JSON number and compared as a long in the events.
     */
    static final long SERIAL = 4886718345L;

    final ScriptPlayer dart = new ScriptPlayer();
    StandInMachine machine;
    /**
     * A JSON fragment, "context" holding this test's spanId, spliced into every call's arguments.
     */
    String ctx;

    @Before
    public void setUp() throws Exception {
        dart.play(Collections.emptyList());
        // The machine is taken from the player only after play has run.
        machine = dart.machine;
        ctx = "\"context\": {\"spanId\": \"" + GalteroLogger.newTask("machine", null, "test").getSpanId() + "\"}";
    }

    @After
    public void tearDown() {
        call("stopScan", "{" + ctx + "}");
        // Stops BleManager after the scan has been stopped, so nothing found by a late scan
        // reaches a stopped manager.
        BleManager.instance.stop(true);
    }

    // ---- jobs ----

    @Test
    public void beaconScanListsMachinesInRangeAndPrunesStaleOnes() throws Exception {
        // startScan answers with null data.
        assertEquals("reply null", call("startScan", "{" + ctx + "}"));
        dart.beacons.advertise(ADDRESS, SERIAL, 5, -60);
        dart.beacons.advertise("00:11:22:33:44:66", 777L, 6, -95);
        dart.beacons.advertiseRaw("00:11:22:33:44:77", "6C657769732048692120626561636F6E", 0x0700, 0, -60);
        dart.beacons.advertiseRaw("00:11:22:33:44:77", "6C657769732048692120626561636F6E", 0x8700, 5, -60);
        // Of the four adverts, only the one for SERIAL at ADDRESS ends up in the latest machine
        // list.
        List<?> machines = (List<?>) params(last("EVENT_TYPE_MACHINE_LIST")).get("machines");
        assertEquals(1, machines.size());
        assertEquals(String.valueOf(SERIAL), ((Map<?, ?>) machines.get(0)).get("identifier"));
        assertEquals(ADDRESS, ((Map<?, ?>) machines.get(0)).get("address"));
        // The manager keeps the serial-to-address mapping that connect later uses to find the
        // device.
        assertEquals(ADDRESS, BleManager.instance.deviceAddresses.get(String.valueOf(SERIAL)));

        // Moves every last-seen time 6 seconds back, so the prune treats every machine as gone and
        // posts an empty list.
        BeaconScanner.instance.lastSeen.replaceAll((address, seen) -> seen - 6000);
        BeaconScanner.instance.pruneExpired();
        assertTrue(((List<?>) params(last("EVENT_TYPE_MACHINE_LIST")).get("machines")).isEmpty());
        call("stopScan", "{" + ctx + "}");
        // Stopping the scan disposes the scanner's subscription.
        assertTrue(BeaconScanner.instance.subscription.isDisposed());
    }

    @Test
    public void connectSendsTheInitFrameAnswersTheChallengeAndReportsTheBridgeModes() throws Exception {
        Map<String, Object> connected = connect(null);
        // The first request of the test carries callbackId "1", with the serial as a long.
        assertEquals(Arrays.asList("1", "REQUEST", SERIAL), Arrays.asList(connected.get("callbackId"), connected.get("machineEvent"), connected.get("serialNumber")));
        // each server's range under its own code: gestori 1-2, transazioni 1-3, newis 1-4, HI 1-1
        for (int[] range : new int[][]{{0xE, 2}, {0xB, 3}, {0xD, 4}, {0xC, 1}})
            assertEquals(Arrays.asList(1, range[1]), Arrays.asList(machine.ranges[range[0]][0], machine.ranges[range[0]][1]));
        // The handshake finished: challenge answered, bridge modes acknowledged, no faults
        // recorded by the machine.
        assertTrue(machine.authenticated);
        assertTrue(machine.bridgeModesAcknowledged);
        assertTrue(machine.faults.isEmpty());
    }

    @Test
    public void unknownAddressOrUnscannedMachineReportsDeviceNotFound() throws Exception {
        // An address that cannot be used is reported as not found, and so is a serial that no scan
        // has mapped.
        BleManager.instance.deviceAddresses.put(String.valueOf(SERIAL), "not an address");
        call("connect", connectArgs(null));
        assertEquals(SERIAL, dart.await("EVENT_TYPE_BLE_DEVICE_NOT_FOUND").get("serialNumber"));
        BleManager.instance.deviceAddresses.clear();
        call("connect", connectArgs(null));
        // Each failed connect sends its own event.
        assertEquals(2, all("EVENT_TYPE_BLE_DEVICE_NOT_FOUND").size());
    }

    @Test
    public void aScanResultArrivingDuringAPruneWaitsForIt() throws Exception {
        call("startScan", "{" + ctx + "}");
        // The watcher injects a scan result at the moment the prune posts its machine list.
        PruneWatcher watcher = new PruneWatcher(() -> dart.beacons.advertise(ADDRESS, SERIAL, 5, -60));
        EventBus.getDefault().register(watcher);
        try {
            BeaconScanner.instance.pruneExpired();
        } finally {
            EventBus.getDefault().unregister(watcher);
        }
        // Waits for the scan thread to finish before checking, so its work does not leak into the
        // next test.
        watcher.scan.join();
        assertFalse("the scan result changed the records while the prune ran", watcher.overlapped);
    }

    /** During the prune's machine list, lets a scan result arrive on another thread and sees whether it ran. */
    public static class PruneWatcher {
        /**
         * Captured at construction, which is the test thread that then calls pruneExpired.
         */
        final Thread pruning = Thread.currentThread();
        final Runnable advert;
        Thread scan;
        boolean overlapped;

        PruneWatcher(Runnable advert) {
            this.advert = advert;
        }

        @Subscribe
        public void onEvent(CodedPayload event) {
            // Reacts only to the first event posted from the pruning thread; EventBus delivers on
            // the posting thread by default, so this runs while the prune is still in progress.
            if (Thread.currentThread() != pruning || scan != null) return;
            scan = new Thread(advert);
            scan.start();
            while (scan.getState() != Thread.State.BLOCKED && scan.getState() != Thread.State.TERMINATED) Thread.yield();
            // A finished scan thread means the scan result went through while the prune was still
            // running.
            overlapped = scan.getState() == Thread.State.TERMINATED;
        }
    }

    @Test
    public void technicianAnswersWithThePasswordAndGetsTheResult() throws Exception {
        connect("4321");
        machine.requestPassword();
        dart.await("EVENT_TYPE_GET_PW");
        // The code given to connect as "4321" reaches the machine as the number 4321.
        waitFor(() -> machine.technicianPassword == 4321);
        machine.technicianAuthResult(true);
        assertEquals(true, params(dart.await("EVENT_TYPE_BLE_TECHNICIAN_AUTH_RESULT")).get("done"));
        waitFor(() -> machine.technicianAuthenticated);
    }

    @Test
    public void selectionFromDartReachesTheMachine() throws Exception {
        connect(null);
        machine.requestSelection(250);
        Map<String, Object> request = dart.await("EVENT_TYPE_BLE_SELECTION_REQUEST");
        // The credit the machine asks with arrives unchanged in the event.
        assertEquals(250, params(request).get("credit"));
        String selection = "{" + ctx + ", \"serialNumber\": " + SERIAL + ", \"productId\": %d, \"preselections\": [{\"id\": 3, \"value\": 40}]}";
        // Answering the request by its callbackId carries product 17 and one preselection, id 3
        // with value 40.
        assertEquals("reply null", answer(request, String.format(selection, 17)));
        waitFor(() -> machine.selectedProduct == 17);
        assertEquals(Arrays.asList(3, 40), Arrays.asList(machine.preselections.get(0)[0], machine.preselections.get(0)[1]));

        // sendSelection without a callbackId also reaches the machine.
        assertEquals("reply null", call("sendSelection", String.format(selection, 18)));
        waitFor(() -> machine.selectedProduct == 18);
    }

    @Test
    public void noticesReachDartDecoded() throws Exception {
        connect(null);
        // Each notice carries the values the assertions below read back: {0, 90} arrives as
        // newCredit 90, and {0, 5, 'r', 'e', 'a', 'd', 'y'} carries its length, 5, before the text
        // "ready".
        machine.sendCommand(0x54, 0xE1, new byte[]{0, 120});
        machine.sendCommand(0x56, 0xCD, new byte[]{1, 0, (byte) 200});
        machine.sendCommand(0x62, 0xE1, new byte[]{0, 90});
        machine.sendCommand(0x64, 0xE1, new byte[]{0, 30});
        machine.sendCommand(0x72, 0xE1, new byte[0]);
        machine.sendCommand(0x73, 0xE1, new byte[0]);
        machine.sendCommand(0xD2, 0xE1, new byte[]{0, 0, 0, 3, 0, 0, 0, 10});
        machine.sendCommand(0xD3, 0xE1, new byte[]{0, 5, 'r', 'e', 'a', 'd', 'y'});
        machine.sendCommand(0xF4, 0xCD, new byte[]{0, 4, 0, 100, 0, 80, 0, 20, 0, 1, 0, 2});
        machine.sendCommand(0xF5, 0xCD, new byte[]{0, 2, 0, 10, 0, 5, 0, 15});
        assertEquals(true, params(dart.await("EVENT_TYPE_BLE_RECHARGE_BEGIN")).get("status"));
        assertEquals(200, params(dart.await("EVENT_TYPE_BLE_RECHARGE_COMPLETED")).get("credit"));
        assertEquals(90, params(dart.await("EVENT_TYPE_UI_DELIVERY_START")).get("newCredit"));
        dart.await("EVENT_TYPE_UI_DELIVERY_COMPLETED");
        dart.await("EVENT_TYPE_UI_SALE_COMPLETED");
        dart.await("EVENT_TYPE_BLE_PLANOGRAM_INVALIDATE");
        assertEquals(10, params(dart.await("EVENT_TYPE_BLE_TECHNICIAN_PROGRESS_BAR")).get("denominator"));
        assertEquals("ready", params(dart.await("EVENT_TYPE_BLE_TECHNICIAN_MESSAGE")).get("message"));
        Map<String, Object> sale = params(dart.await("EVENT_TYPE_BLE_SALE_TRANSACTION"));
        assertEquals(Arrays.asList("HAPPY_HOUR", 100, 80), Arrays.asList(sale.get("discountType"), sale.get("initialCredit"), sale.get("priceAfterDiscount")));
        assertEquals("CASHBACK", params(dart.await("EVENT_TYPE_BLE_RECHARGE_TRANSACTION")).get("rechargeType"));
    }

    @Test
    public void serverFramesAreRelayedBothWaysEvenTwoInOneNotification() throws Exception {
        connect(null);
        // Two complete frames are joined into one notification, so the app has to split them and
        // raise two requests.
        byte[] first = StandInMachine.frame(dataLink(0xCB, new byte[]{1, 2}));
        byte[] second = StandInMachine.frame(dataLink(0xCB, new byte[]{(byte) 0x85, 0x42}));
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        machine.notifyApp(both);
        waitFor(() -> all("EVENT_TYPE_BLE_TRANSACTION_SERVER_REQUEST").size() == 2);
        Map<String, Object> request = all("EVENT_TYPE_BLE_TRANSACTION_SERVER_REQUEST").get(1);
        // The second request carries the second data link byte for byte.
        assertEquals(Arrays.toString(dataLink(0xCB, new byte[]{(byte) 0x85, 0x42})), Arrays.toString((byte[]) params(request).get("dataLink")));

        byte[] reply = dataLink(0xBC, new byte[]{9, 8, 7});
        // The data link goes as {"$bytes": hex}, as in connectArgs.
        String relay = "{" + ctx + ", \"serialNumber\": " + SERIAL + ", \"hiSpeakerFrom\": \"TRANSAZIONI\", \"hiSpeakerTo\": \"HI\", \"dataLink\": {\"$bytes\": \"" + hex(reply) + "\"}";
        // With a callbackId the relay answers that request; the call below, without one, sends on
        // its own, and both reach the machine.
        assertEquals("reply null", call("sendToMachine", relay + ", \"callbackId\": \"" + request.get("callbackId") + "\"}"));
        waitFor(() -> !machine.relayed.isEmpty());
        assertEquals(Arrays.toString(reply), Arrays.toString(machine.relayed.get(0)));
        assertEquals("reply null", call("sendToMachine", relay + "}"));
        waitFor(() -> machine.relayed.size() == 2);

        machine.sendToServer(StandInMachine.GESTORI, 9, new byte[]{1});
        assertEquals("PROTOCOL_MISMATCH", params(dart.await("EVENT_TYPE_BLE_PROTOCOL_ERROR")).get("status"));
    }

    @Test
    public void protocolErrorsWriteFailureAndDisconnectAreReported() throws Exception {
        connect(null);
        byte[] pdu = StandInMachine.pdu(0x62, 0xE1, new byte[]{0, 1});
        // Flipping the lowest bit of the last byte breaks the checksum.
        pdu[pdu.length - 1] ^= 1;
        machine.sendDataLink(0xCA, 1, SERIAL, machine.encrypt(pdu));
        Map<String, Object> crc = params(dart.await("EVENT_TYPE_BLE_PROTOCOL_ERROR"));
        assertEquals("CRC16_MISMATCH", crc.get("status"));
        String message = (String) crc.get("message");
        // The message starts with the two received checksum bytes in hex: if they were 0x12 and
        // 0x35, "CRC16 mismatch found: 1235".
        assertTrue(message, message.startsWith(String.format("CRC16 mismatch found: %02X%02X", pdu[pdu.length - 2], pdu[pdu.length - 1])));

        // A frame naming the next serial is rejected as a serial mismatch.
        machine.sendDataLink(0xCA, 1, SERIAL + 1, machine.encrypt(StandInMachine.pdu(0x62, 0xE1, new byte[]{0, 1})));
        waitFor(() -> all("EVENT_TYPE_BLE_PROTOCOL_ERROR").size() == 2);
        assertEquals("SERIAL_MISMATCH", params(all("EVENT_TYPE_BLE_PROTOCOL_ERROR").get(1)).get("status"));

        machine.failWrites(true);
        // With writes failing, the app's next write during authentication raises a write
        // exception.
        machine.authenticate();
        dart.await("EVENT_TYPE_BLE_WRITE_EXCEPTION");

        machine.disconnect();
        dart.await("EVENT_TYPE_BLE_DISCONNECT");
        assertEquals("reply null", call("disconnect", "{" + ctx + "}"));
        // After the disconnect call, BleManager is no longer running.
        assertFalse(BleManager.instance.running.get());
    }

    @Test
    public void badArgumentsAndUnknownCallbacksComeBackAsChannelErrors() {
        // A serial that is not valid, and a callbackId no request used, come back as channel
        // errors with these exact texts.
        assertEquals("error INVALID_ARGUMENTS Serial number is not valid", call("connect", "{" + ctx + ", \"serialNumber\": 7}"));
        assertEquals("error INVALID_ARGUMENTS callbackId is not valid", call("bridgeCallback", "{" + ctx + ", \"callbackId\": \"99\"}"));
    }

    @Test
    public void eventsWithoutContextBeforeAnyCallStillReachDart() throws Exception {
        // Posted before any call has set a context, and still delivered.
        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_GPAY_BUTTON_TAP, null));
        Map<String, Object> tap = dart.await("EVENT_TYPE_GPAY_BUTTON_TAP");
        // Without a request behind it, the event is a notification with an empty callbackId and
        // serial 0.
        assertEquals(Arrays.asList("NOTIFICATION", "", 0L), Arrays.asList(tap.get("machineEvent"), tap.get("callbackId"), tap.get("serialNumber")));
    }

    // ---- playing Dart ----

    String call(String method, String json) {
        return dart.call(HostActivity.MACHINE_CHANNEL, method, json);
    }

    Map<String, Object> connect(String technicianCode) throws Exception {
        // Technician mode on the machine follows whether a code is given.
        machine.technicianMode = technicianCode != null;
        call("startScan", "{" + ctx + "}");
        dart.beacons.advertise(ADDRESS, SERIAL, 5, -60);
        call("connect", connectArgs(technicianCode));
        Map<String, Object> connected = dart.await("EVENT_TYPE_CONNECTED_APP_TO_HI");
        // Answering the connected request with null lets the handshake go on; only after that is
        // the init frame checked.
        answer(connected, "null");
        assertTrue(machine.initFrameValid);
        return connected;
    }

    String connectArgs(String technicianCode) {
        // The server and protocol ranges here are the ones the connect test checks on the machine.
        return "{" + ctx + ", \"serialNumber\": " + SERIAL + ", \"hiAppKey\": {\"$bytes\": \"30313233343536373839616263646566\"}"
                + (technicianCode == null ? "" : ", \"technicianCode\": \"" + technicianCode + "\"")
                + ", \"gestoriServerMin\": 1, \"gestoriServerMax\": 2, \"transazioniServerMin\": 1, \"transazioniServerMax\": 3"
                + ", \"newisServerMin\": 1, \"newisServerMax\": 4, \"hiProtoVersionMin\": 1, \"hiProtoVersionMax\": 1}";
    }

    String answer(Map<String, Object> request, String data) {
        // data is inserted as raw JSON, so callers pass "null" or an object.
        return call("bridgeCallback", "{" + ctx + ", \"callbackId\": \"" + request.get("callbackId") + "\", \"data\": " + data + "}");
    }

    static byte[] dataLink(int routing, byte[] payload) {
        // 10 header bytes, then the payload: routing, 1, the serial in five bytes with the most
        // significant first, the payload length in two bytes, and an XOR of those 9 bytes.
        byte[] dl = new byte[10 + payload.length];
        dl[0] = (byte) routing;
        dl[1] = 1;
        // For i = 0 the shift is 32, taking the serial's fifth byte from the bottom; for i = 4 it
        // takes the lowest byte.
        for (int i = 0; i < 5; i++) dl[2 + i] = (byte) (SERIAL >> (8 * (4 - i)));
        dl[7] = (byte) (payload.length >> 8);
        // A 2-byte payload gives dl[7] = 0 and dl[8] = 2.
        dl[8] = (byte) payload.length;
        // dl[9] starts at 0, so it ends as the XOR of bytes 0 to 8.
        for (int i = 0; i < 9; i++) dl[9] ^= dl[i];
        System.arraycopy(payload, 0, dl, 10, payload.length);
        return dl;
    }

    static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        // Two lower-case digits per byte, with negative bytes as their unsigned value: {9, 8, 7}
        // gives "090807", and (byte) 0x85 gives "85".
        for (byte b : bytes) out.append(String.format("%02x", b));
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> params(Map<String, Object> message) {
        return (Map<String, Object>) message.get("params");
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> all(String event) {
        List<Map<String, Object>> found = new ArrayList<>();
        // Works on a copy of the sent list, so events added meanwhile do not disturb the loop.
        for (MethodCall call : new ArrayList<>(dart.sent))
            if (event.equals(((Map<String, Object>) call.arguments).get("event"))) found.add((Map<String, Object>) call.arguments);
        return found;
    }

    Map<String, Object> last(String event) {
        List<Map<String, Object>> found = all(event);
        // Throws if the event was never sent.
        return found.get(found.size() - 1);
    }

    static void waitFor(BooleanSupplier condition) {
        // At most 1000 rounds of running the main looper, checking and sleeping 5 ms, about five
        // seconds plus looper time, before the test fails.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an unchecked exception.
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }
}
