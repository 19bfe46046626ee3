/*
 * Stand-in for the vending machine (protocol role HI), the BLE peer the app connects to. It sits
 * on Robolectric's Bluetooth shadows (reached by reflection, so that it needs no test library to
 * compile): when the app opens a GATT connection to its address it offers the service and the
 * write (rx) and notify (tx) characteristics BleManager configures, reports the link up, checks
 * the 20-byte init frame, and then speaks the protocol as ble/protocol implements it: STX/ETX
 * framing with escapes; data link with routing, version, serial, length and XOR; PDU with its
 * CRC-16; AES-CBC with the session key. Every answer of the app is checked against the
 * machine's own state (challenge, selection, password, relays). After a valid init frame it
 * sends its challenge, and after the right answer its bridge modes. Frames are delivered on the
 * main looper, as the Bluetooth stack's callbacks would arrive.
 */
package machine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StandInMachine {
    public static final UUID SERVICE = UUID.fromString("44455352-0000-4869-8000-6E6577697300");
    public static final UUID RX = UUID.fromString("44455258-0000-4869-8000-6E6577697300");
    public static final UUID TX = UUID.fromString("44455458-0000-4869-8000-6E6577697300");
    public static final int APP = 0xA, TRANSAZIONI = 0xB, HI = 0xC, NEWIS = 0xD, GESTORI = 0xE;

    private final String address;
    private final long serial;
    private final byte[] key;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

    // What the machine knows of the session.
    public boolean initFrameValid;
    /** Version ranges of the init frame: code (0x0A, 0x0E, 0x0B, 0x0D, 0x0C) to {min, max}. */
    public final int[][] ranges = new int[16][];
    /** Set when a technician comes: the app must then answer the challenge with + 2. */
    public boolean technicianMode;
    public int challenge = -1;
    public boolean authenticated;
    public boolean technicianAuthenticated;
    public boolean bridgeModesAcknowledged;
    public int technicianPassword = -1;
    public int selectedProduct = -1;
    public final List<int[]> preselections = new ArrayList<>();
    /** Data link frames the servers sent back through the app, by server role. */
    public final List<byte[]> relayed = new ArrayList<>();
    /** Every PDU the app sent, decrypted. */
    public final List<byte[]> pdus = new ArrayList<>();
    /** Whatever broke the protocol, as text; empty while the app speaks it right. */
    public final List<String> faults = new ArrayList<>();

    public StandInMachine(String address, long serial, byte[] key) {
        this.address = address;
        this.serial = serial;
        this.key = key;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        Object shadow = shadow(device);
        call(shadow, "setName", "HI " + serial);
        Class<?> type = method(shadow, "setGattConnectionInterceptor").getParameterTypes()[0];
        call(shadow, "setGattConnectionInterceptor", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getName().equals("onNewGattConnection")) accept((BluetoothGatt) a[0]);
            return null;
        }));
    }

    /** A GATT client connects: offer the service, watch its writes, then report the link up. */
    private void accept(BluetoothGatt gatt) {
        this.gatt = gatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        Object shadow = shadow(gatt);
        call(shadow, "addDiscoverableService", service);
        call(shadow, "allowCharacteristicNotification", tx);
        app = (BluetoothGattCallback) call(shadow, "getGattCallback");
        call(shadow, "setGattCallback", new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue().clone();
                app.onCharacteristicWrite(g, c, status);
                main.post(() -> received(value));
            }
        });
        main.post(() -> call(shadow, "notifyConnection", address));
    }

    /** The link drops, as when the machine is switched off. */
    public void disconnect() {
        main.post(() -> call(shadow(gatt), "notifyDisconnection", address));
    }

    /** Makes the link refuse (or again accept) the app's writes. */
    public void failWrites(boolean fail) {
        call(shadow(gatt), "setWriteCharacteristicResult", fail ? BluetoothGatt.GATT_FAILURE : BluetoothGatt.GATT_SUCCESS);
    }

    // ---- commands the machine sends ----

    /** 0x31: asks the app to prove itself; the app must answer challenge + 1 (+ 2 with a password). */
    public void authenticate() {
        challenge = random.nextInt(200);
        sendCommand(0x31, 0xCD, new byte[]{(byte) challenge});
    }

    /** 0x32: the bridge modes; invalidate asks the app to reload the planogram. */
    public void setBridgeModes(boolean invalidate) {
        sendCommand(0x32, 0xCD, new byte[]{0, 0, 0, 0, 0, 0, 0, (byte) (invalidate ? 1 : 0)});
    }

    /** 0x51: a customer is at the machine with this credit; the app answers with the selection. */
    public void requestSelection(int credit) {
        sendCommand(0x51, 0xCD, new byte[]{(byte) (credit >> 8), (byte) credit});
    }

    /** 0xD0: asks for the technician password. */
    public void requestPassword() {
        sendCommand(0xD0, 0xE1, new byte[]{0x07});
    }

    /** 0xD1: tells whether the technician password was right. */
    public void technicianAuthResult(boolean ok) {
        sendCommand(0xD1, 0xE1, new byte[]{0, (byte) (ok ? 1 : 0)});
    }

    /** A frame from the machine to a server, which the app relays through Dart. */
    public void sendToServer(int role, int version, byte[] payload) {
        sendDataLink((HI << 4) | role, version, serial, payload);
    }

    /** A command PDU (encrypted with the session key) to the app. */
    public void sendCommand(int command, int flag, byte[] body) {
        sendDataLink((HI << 4) | APP, 1, serial, encrypt(pdu(command, flag, body)));
    }

    public void sendDataLink(int routing, int version, long serial, byte[] payload) {
        ByteArrayOutputStream dl = new ByteArrayOutputStream();
        dl.write(routing);
        dl.write(version);
        for (int i = 4; i >= 0; i--) dl.write((int) (serial >> (8 * i)));
        dl.write(payload.length >> 8);
        dl.write(payload.length);
        byte xor = 0;
        for (byte b : dl.toByteArray()) xor ^= b;
        dl.write(xor);
        dl.write(payload, 0, payload.length);
        notifyApp(frame(dl.toByteArray()));
    }

    /** Bytes on the notify characteristic, as they come in one notification. */
    public void notifyApp(byte[] bytes) {
        main.post(() -> app.onCharacteristicChanged(gatt, tx, bytes));
    }

    public static byte[] frame(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x82);
        for (byte b : body) {
            int v = b & 0xFF;
            if (v >= 0x82 && v <= 0x84) {
                out.write(0x84);
                out.write(v + 3);
            } else out.write(v);
        }
        out.write(0x83);
        return out.toByteArray();
    }

    /** [routing CA][command][flag][body][CRC-16 as the protocol computes it]. */
    public static byte[] pdu(int command, int flag, byte[] body) {
        byte[] p = new byte[body.length + 5];
        p[0] = (byte) 0xCA;
        p[1] = (byte) command;
        p[2] = (byte) flag;
        System.arraycopy(body, 0, p, 3, body.length);
        int crc = crc(p, p.length - 2);
        p[p.length - 2] = (byte) (crc >> 8);
        p[p.length - 1] = (byte) crc;
        return p;
    }

    static int crc(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                int s = crc >>> 1;
                if ((s & 1) == 1) s ^= 0xA001;
                crc = s;
            }
        }
        return crc & 0xFFFF;
    }

    /** AES-CBC, PKCS#7 padding, the IV after the ciphertext. */
    public byte[] encrypt(byte[] plain) {
        try {
            int pad = 16 - plain.length % 16;
            byte[] padded = Arrays.copyOf(plain, plain.length + pad);
            Arrays.fill(padded, plain.length, padded.length, (byte) pad);
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] out = Arrays.copyOf(cipher.doFinal(padded), padded.length + 16);
            System.arraycopy(iv, 0, out, padded.length, 16);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, data.length - 16, 16));
        byte[] plain = cipher.doFinal(data, 0, data.length - 16);
        return Arrays.copyOf(plain, plain.length - (plain[plain.length - 1] & 0xFF));
    }

    // ---- what the app writes ----

    private void received(byte[] value) {
        if (!initFrameValid && value.length == 20 && value[0] == 'A' && value[1] == 'b' && value[2] == '*') {
            checkInitFrame(value);
            return;
        }
        for (byte b : value) {
            if ((b & 0xFF) == 0x82) incoming.reset();
            else if ((b & 0xFF) == 0x83) dataLink(unescape(incoming.toByteArray()));
            else incoming.write(b);
        }
    }

    private void checkInitFrame(byte[] f) {
        byte xor = 0;
        for (int i = 0; i < 19; i++) xor ^= f[i];
        if (xor != f[19] || f[18] != '*') {
            faults.add("init frame: bad check byte");
            return;
        }
        for (int i = 3; i < 18; i += 3) ranges[f[i] & 0xF] = new int[]{f[i + 1], f[i + 2]};
        initFrameValid = true;
        authenticate();
    }

    private static byte[] unescape(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < body.length; i++) {
            if ((body[i] & 0xFF) == 0x84 && i + 1 < body.length) out.write((body[++i] & 0xFF) - 3);
            else out.write(body[i]);
        }
        return out.toByteArray();
    }

    private void dataLink(byte[] dl) {
        long s = 0;
        for (int i = 2; i < 7; i++) s = (s << 8) | (dl[i] & 0xFF);
        int length = ((dl[7] & 0xFF) << 8) | (dl[8] & 0xFF);
        byte xor = 0;
        for (int i = 0; i < 9; i++) xor ^= dl[i];
        if (s != serial || length != dl.length - 10 || xor != dl[9] || (dl[0] & 0xF) != HI) {
            faults.add("data link: " + Arrays.toString(dl));
            return;
        }
        byte[] payload = Arrays.copyOfRange(dl, 10, dl.length);
        if ((dl[0] >> 4 & 0xF) != APP) {
            relayed.add(dl);
            return;
        }
        try {
            byte[] p = decrypt(payload);
            int crc = crc(p, p.length - 2);
            if ((p[p.length - 2] & 0xFF) != crc >> 8 || (p[p.length - 1] & 0xFF) != (crc & 0xFF)) {
                faults.add("CRC of " + Arrays.toString(p));
                return;
            }
            pdus.add(p);
            answer(p[1] & 0xFF, Arrays.copyOfRange(p, 3, p.length - 2));
        } catch (Exception e) {
            faults.add("cannot decrypt: " + e);
        }
    }

    private void answer(int command, byte[] body) {
        switch (command) {
            case 0x31:
                authenticated = body.length == 1 && (body[0] & 0xFF) == challenge + (technicianMode ? 2 : 1);
                if (authenticated) setBridgeModes(false);
                else faults.add("wrong answer to challenge " + challenge);
                break;
            case 0x32:
                bridgeModesAcknowledged = true;
                break;
            case 0x51:
                selectedProduct = ((body[1] & 0xFF) << 8) | (body[2] & 0xFF);
                preselections.clear();
                for (int i = 0; i < (body[3] & 0xFF); i++) {
                    int o = 4 + 4 * i;
                    preselections.add(new int[]{((body[o] & 0xFF) << 8) | (body[o + 1] & 0xFF), ((body[o + 2] & 0xFF) << 8) | (body[o + 3] & 0xFF)});
                }
                break;
            case 0xD0:
                technicianPassword = ((body[2] & 0xFF) << 24) | ((body[3] & 0xFF) << 16) | ((body[4] & 0xFF) << 8) | (body[5] & 0xFF);
                break;
            case 0xD1:
                technicianAuthenticated = true;
                break;
            default:
                faults.add("unexpected command " + Integer.toHexString(command));
        }
    }

    // ---- Robolectric's shadows, by reflection ----

    private static Object shadow(Object instance) {
        try {
            return Class.forName("org.robolectric.shadow.api.Shadow", true, instance.getClass().getClassLoader()).getMethod("extract", Object.class).invoke(null, instance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The stand-in machine runs on Robolectric's Bluetooth shadows", e);
        }
    }

    private static Method method(Object target, String name) {
        for (Method m : target.getClass().getMethods()) if (m.getName().equals(name)) return m;
        throw new IllegalStateException("No " + name);
    }

    private static Object call(Object target, String name, Object... args) {
        try {
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(target, args);
            }
            throw new IllegalStateException("No " + name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
