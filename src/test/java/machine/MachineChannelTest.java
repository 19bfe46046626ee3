package machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.almevik.galtero_bridge.galtero_logger.GalteroLogger;
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.crypto.spec.SecretKeySpec;

import app.ble.BleManager;
import app.bridge.ResponseCallback;
import beacon.BeaconScanner;
import bridge.events.ConnectEvent;
import bridge.events.Payload;
import bridge.events.SpeakerDataRequest;
import galtero.logging.CodedPayload;
import galtero.logging.ErrorReport;
import galtero.logging.ErrorResponse;
import galtero.logging.EventType;
import galtero.logging.MachineList;
import model.BeaconMachine;

/**
 * The machine jobs against the stand-in machine and beacons, with this test playing Dart: it
 * reads the events the app posts and answers the requests through their ResponseCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class MachineChannelTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    static final long SERIAL = 1234567L;
    static final byte[] KEY = "0123456789abcdef".getBytes();

    final List<CodedPayload> events = new ArrayList<>();
    Activity activity;
    GalteroLoggerContext task;
    StandInMachine machine;

    @Subscribe
    public void onEvent(CodedPayload payload) {
        synchronized (events) {
            events.add(payload);
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        GalteroLogger.createInstance(activity, null);
        task = GalteroLogger.newTask("machine", null, "test");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        BeaconScanner.instance.stopScan(task);
        BleManager.instance.stop(true);
    }

    // ---- jobs ----

    @Test
    public void beaconScanListsMachinesInRangeAndPrunesStaleOnes() {
        StandInBeacons air = scan();
        air.advertise(ADDRESS, SERIAL, 5, -60);
        air.advertise("00:11:22:33:44:66", 777L, 6, -95);
        air.advertiseRaw("00:11:22:33:44:77", "6C657769732048692120626561636F6E", 0x0700, 0, -60);
        air.advertiseRaw("00:11:22:33:44:77", "6C657769732048692120626561636F6E", 0x8700, 5, -60);
        List<BeaconMachine> machines = machines(last(EventType.EVENT_TYPE_MACHINE_LIST));
        assertEquals(1, machines.size());
        assertEquals(String.valueOf(SERIAL), machines.get(0).getIdentifier());
        assertEquals(ADDRESS, machines.get(0).getAddress());
        assertEquals(ADDRESS, BleManager.instance.deviceAddresses.get(String.valueOf(SERIAL)));

        BeaconScanner.instance.lastSeen.replaceAll((address, seen) -> seen - 6000);
        BeaconScanner.instance.pruneExpired();
        assertTrue(machines(last(EventType.EVENT_TYPE_MACHINE_LIST)).isEmpty());
    }

    @Test
    public void connectSendsTheInitFrameAnswersTheChallengeAndReportsTheBridgeModes() throws Exception {
        connect(null);
        assertEquals(Arrays.asList(1, 3), Arrays.asList(machine.ranges[0xB][0], machine.ranges[0xB][1]));
        assertEquals(Arrays.asList(1, 1), Arrays.asList(machine.ranges[0xC][0], machine.ranges[0xC][1]));
        assertTrue(machine.authenticated);
        assertTrue(machine.bridgeModesAcknowledged);
        assertTrue(machine.faults.isEmpty());
    }

    @Test
    public void unknownAddressReportsDeviceNotFound() throws Exception {
        BleManager.instance.deviceAddresses.put(String.valueOf(SERIAL), "not an address");
        start(connectArgs(null));
        await(EventType.EVENT_TYPE_BLE_DEVICE_NOT_FOUND);
    }

    @Test
    public void technicianAnswersWithThePasswordAndGetsTheResult() throws Exception {
        connect("4321");
        machine.requestPassword();
        await(EventType.EVENT_TYPE_GET_PW);
        waitFor(() -> machine.technicianPassword == 4321);
        machine.technicianAuthResult(true);
        assertEquals(true, data(await(EventType.EVENT_TYPE_BLE_TECHNICIAN_AUTH_RESULT)).get("done"));
        waitFor(() -> machine.technicianAuthenticated);
    }

    @Test
    public void selectionFromDartReachesTheMachine() throws Exception {
        connect(null);
        machine.requestSelection(250);
        CodedPayload request = await(EventType.EVENT_TYPE_BLE_SELECTION_REQUEST);
        assertEquals(250, data(request).get("credit"));
        Map<String, Object> item = new HashMap<>();
        item.put("id", 3);
        item.put("value", 40);
        Map<String, Object> answer = dart();
        answer.put("productId", 17);
        answer.put("preselections", Arrays.asList(item));
        answer(request, answer);
        waitFor(() -> machine.selectedProduct == 17);
        assertEquals(Arrays.asList(3, 40), Arrays.asList(machine.preselections.get(0)[0], machine.preselections.get(0)[1]));
    }

    @Test
    public void noticesReachDartDecoded() throws Exception {
        connect(null);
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
        assertEquals(true, data(await(EventType.EVENT_TYPE_BLE_RECHARGE_BEGIN)).get("status"));
        assertEquals(200, data(await(EventType.EVENT_TYPE_BLE_RECHARGE_COMPLETED)).get("credit"));
        assertEquals(90, data(await(EventType.EVENT_TYPE_UI_DELIVERY_START)).get("newCredit"));
        await(EventType.EVENT_TYPE_UI_DELIVERY_COMPLETED);
        await(EventType.EVENT_TYPE_UI_SALE_COMPLETED);
        await(EventType.EVENT_TYPE_BLE_PLANOGRAM_INVALIDATE);
        assertEquals(10, data(await(EventType.EVENT_TYPE_BLE_TECHNICIAN_PROGRESS_BAR)).get("denominator"));
        assertEquals("ready", data(await(EventType.EVENT_TYPE_BLE_TECHNICIAN_MESSAGE)).get("message"));
        Map<String, Object> sale = data(await(EventType.EVENT_TYPE_BLE_SALE_TRANSACTION));
        assertEquals(Arrays.asList("HAPPY_HOUR", 100, 80), Arrays.asList(sale.get("discountType"), sale.get("initialCredit"), sale.get("priceAfterDiscount")));
        assertEquals("CASHBACK", data(await(EventType.EVENT_TYPE_BLE_RECHARGE_TRANSACTION)).get("rechargeType"));
    }

    @Test
    public void serverFramesAreRelayedBothWaysEvenTwoInOneNotification() throws Exception {
        connect(null);
        byte[] first = StandInMachine.frame(dataLink(0xCB, new byte[]{1, 2}));
        byte[] second = StandInMachine.frame(dataLink(0xCB, new byte[]{(byte) 0x85, 0x42}));
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        machine.notifyApp(both);
        waitFor(() -> count(EventType.EVENT_TYPE_BLE_TRANSACTION_SERVER_REQUEST) == 2);
        CodedPayload request = all(EventType.EVENT_TYPE_BLE_TRANSACTION_SERVER_REQUEST).get(1);
        assertEquals(Arrays.toString(dataLink(0xCB, new byte[]{(byte) 0x85, 0x42})), Arrays.toString(((SpeakerDataRequest) field(request, "getData")).getDataLink()));

        byte[] reply = dataLink(0xBC, new byte[]{9, 8, 7});
        Map<String, Object> answer = dart();
        answer.put("hiSpeakerFrom", "TRANSAZIONI");
        answer.put("hiSpeakerTo", "HI");
        answer.put("dataLink", reply);
        answer(request, answer);
        waitFor(() -> !machine.relayed.isEmpty());
        assertEquals(Arrays.toString(reply), Arrays.toString(machine.relayed.get(0)));

        machine.sendToServer(StandInMachine.GESTORI, 9, new byte[]{1});
        assertEquals("PROTOCOL_MISMATCH", ((ErrorReport) await(EventType.EVENT_TYPE_BLE_PROTOCOL_ERROR).getPayload()).getError().getStatus());
    }

    @Test
    public void protocolErrorsWriteFailureAndDisconnectAreReported() throws Exception {
        connect(null);
        byte[] pdu = StandInMachine.pdu(0x62, 0xE1, new byte[]{0, 1});
        pdu[pdu.length - 1] ^= 1;
        machine.sendDataLink(0xCA, 1, SERIAL, machine.encrypt(pdu));
        ErrorResponse crc = (ErrorResponse) await(EventType.EVENT_TYPE_BLE_PROTOCOL_ERROR).getPayload();
        assertEquals("CRC16_MISMATCH", crc.getStatus());
        assertTrue(crc.getMessage(), crc.getMessage().startsWith(String.format("CRC16 mismatch found: %02X%02X", pdu[pdu.length - 2], pdu[pdu.length - 1])));
        events.clear();

        machine.sendDataLink(0xCA, 1, SERIAL + 1, machine.encrypt(StandInMachine.pdu(0x62, 0xE1, new byte[]{0, 1})));
        assertEquals("SERIAL_MISMATCH", ((ErrorReport) await(EventType.EVENT_TYPE_BLE_PROTOCOL_ERROR).getPayload()).getError().getStatus());

        machine.failWrites(true);
        machine.authenticate();
        await(EventType.EVENT_TYPE_BLE_WRITE_EXCEPTION);

        machine.disconnect();
        await(EventType.EVENT_TYPE_BLE_DISCONNECT);
        BleManager.instance.stop(true);
        BleManager.release();
        assertFalse(BleManager.instance.running.get());
    }

    // ---- playing Dart ----

    StandInBeacons scan() {
        StandInBeacons air = new StandInBeacons();
        BeaconScanner.instance.bleClient = air;
        BeaconScanner.instance.startScan(activity, task);
        return air;
    }

    void connect(String technicianCode) throws Exception {
        machine = new StandInMachine(ADDRESS, SERIAL, KEY);
        machine.technicianMode = technicianCode != null;
        scan().advertise(ADDRESS, SERIAL, 5, -60);
        start(connectArgs(technicianCode));
        CodedPayload connected = await(EventType.EVENT_TYPE_CONNECTED_APP_TO_HI);
        answer(connected, null);
        assertTrue(machine.initFrameValid);
    }

    Map<String, Object> dart() {
        Map<String, Object> args = new HashMap<>();
        args.put("context", task.toBridge());
        args.put("serialNumber", SERIAL);
        return args;
    }

    Map<String, Object> connectArgs(String technicianCode) {
        Map<String, Object> args = dart();
        args.put("technicianCode", technicianCode);
        args.put("hiAppKey", KEY);
        String[] names = {"gestoriServerMin", "gestoriServerMax", "transazioniServerMin", "transazioniServerMax", "newisServerMin", "newisServerMax", "hiProtoVersionMin", "hiProtoVersionMax"};
        int[] values = {1, 2, 1, 3, 1, 4, 1, 1};
        for (int i = 0; i < names.length; i++) args.put(names[i], values[i]);
        return args;
    }

    /** What the machine channel does with a ConnectEvent. */
    void start(Map<String, Object> args) {
        ConnectEvent e = ConnectEvent.Factory.parse(args);
        BleManager.instance.start(activity, e.getContext(), String.valueOf(e.getSerialNumber()), e.getTechnicianCode(), new SecretKeySpec(e.getHiAppKey(), "AES"),
                e.getHiProtoVersionMin(), e.getHiProtoVersionMax(), e.getNewisServerMin(), e.getNewisServerMax(),
                e.getGestoriServerMin(), e.getGestoriServerMax(), e.getTransazioniServerMin(), e.getTransazioniServerMax());
    }

    void answer(CodedPayload request, Object data) throws Exception {
        ((ResponseCallback) field(request, "getCallback")).onResponse(task, data, null);
    }

    static byte[] dataLink(int routing, byte[] payload) {
        byte[] dl = new byte[10 + payload.length];
        dl[0] = (byte) routing;
        dl[1] = 1;
        for (int i = 0; i < 5; i++) dl[2 + i] = (byte) (SERIAL >> (8 * (4 - i)));
        dl[7] = (byte) (payload.length >> 8);
        dl[8] = (byte) payload.length;
        for (int i = 0; i < 9; i++) dl[9] ^= dl[i];
        System.arraycopy(payload, 0, dl, 10, payload.length);
        return dl;
    }

    static Object field(CodedPayload payload, String getter) throws Exception {
        return payload.getPayload().getClass().getMethod(getter).invoke(payload.getPayload());
    }

    static Map<String, Object> data(CodedPayload payload) throws Exception {
        return new HashMap<>(((Payload) field(payload, "getData")).toMap());
    }

    static List<BeaconMachine> machines(CodedPayload payload) {
        return ((MachineList) payload.getPayload()).getMachines();
    }

    List<CodedPayload> all(EventType type) {
        List<CodedPayload> found = new ArrayList<>();
        synchronized (events) {
            for (CodedPayload p : events) if (p.getRequestCode() == type) found.add(p);
        }
        return found;
    }

    int count(EventType type) {
        return all(type).size();
    }

    CodedPayload last(EventType type) {
        List<CodedPayload> found = all(type);
        return found.get(found.size() - 1);
    }

    CodedPayload await(EventType type) {
        waitFor(() -> count(type) > 0);
        return all(type).get(0);
    }

    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }
}
