/*
 * GATT callbacks drive the link. A connected state starts service discovery, and only
 * onServicesDiscovered sets rx, so write fails with "Not connected" until discovery finds the
 * configured service. Both onCharacteristicChanged variants feed receive, which keeps partial
 * frames in one buffer shared across notifications. A disconnect or close clears rx again. Every
 * listener call is skipped when the listener is null.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import bridge.events.BleConfig;
import bridge.events.ConnectionState;

/**
 * One GATT connection to the machine: finds the service and characteristics the BleConfig
 * names, writes to the rx characteristic and collects what arrives on the tx characteristic
 * until the end delimiter, so that the listener gets whole frames.
 */
public class BleConnection extends BluetoothGattCallback {

    public interface ConnectionListener {
        void onDeviceName(String newDeviceName);

        void onConnectionStateChanged(ConnectionState newConnectionState);

        /** data holds one or more whole frames; stxEtxHits is how many end delimiters it holds. */
        void onDataReceived(byte[] data, int stxEtxHits);

        void onDataWrite(byte[] data);
    }

    private final BleConfig config;
    private final ConnectionListener listener;
    /**
     * Holds the bytes after the last end delimiter between notifications; it is only touched
     * inside the synchronized receive.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /**
     * Set from connectGatt's result through setGatt and again on discovery; write and close both
     * depend on it.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic rx;

    public BleConnection(BleConfig config, ConnectionListener listener) {
        this.config = config;
        this.listener = listener;
    }

    void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // With rx cleared, later write calls throw before they reach the closed gatt.
            rx = null;
            gatt.close();
            if (listener != null) listener.onConnectionStateChanged(ConnectionState.DISCONNECTED);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattService service = gatt.getService(config.getServiceUuid());
        if (service == null) {
            // A machine without the configured service is reported as DISCONNECTED, and rx stays
            // null, so writes keep failing.
            if (listener != null) listener.onConnectionStateChanged(ConnectionState.DISCONNECTED);
            return;
        }
        this.gatt = gatt;
        rx = service.getCharacteristic(config.getRxUuid());
        // When notify is off, tx notifications are not enabled here.
        if (config.getNotify()) gatt.setCharacteristicNotification(service.getCharacteristic(config.getTxUuid()), true);
        if (listener != null) {
            listener.onDeviceName(gatt.getDevice().getName());
            listener.onConnectionStateChanged(ConnectionState.CONNECTED);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        receive(value);
    }

    /**
     * The two-argument variant reads the value from the characteristic itself; both variants end
     * in receive.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        receive(characteristic.getValue());
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only successful writes are reported, and the bytes come back from the characteristic's
        // current value.
        if (listener != null && status == BluetoothGatt.GATT_SUCCESS) listener.onDataWrite(characteristic.getValue());
    }

    /** Keeps the bytes up to the last end delimiter for the listener and the rest for later. */
    synchronized void receive(byte[] value) {
        received.write(value, 0, value.length);
        byte[] all = received.toByteArray();
        // Example: buffer a b | c d | e with '|' as delimiter has it at indexes 2 and 5, so end=5
        // and hits=2. The listener gets "ab|cd|", and "e" stays for the next notification.
        int end = -1;
        int hits = 0;
        for (int i = 0; i < all.length; i++) {
            if (all[i] == (byte) config.getEndDelimiter()) {
                end = i;
                hits++;
            }
        }
        // With no delimiter the partial frame is kept, unless it has grown past bufferSize. For
        // example, 21 bytes with bufferSize 20 are all dropped.
        if (end < 0) {
            if (all.length > config.getBufferSize()) received.reset();
            return;
        }
        // The reset comes before the rewrite so that the tail after the last delimiter is the
        // buffer's only content.
        received.reset();
        received.write(all, end + 1, all.length - end - 1);
        if (listener != null) listener.onDataReceived(Arrays.copyOf(all, end + 1), hits);
    }

    void write(byte[] data) throws IOException {
        if (gatt == null || rx == null) throw new IOException("Not connected");
        // The write type is read from config on each call.
        rx.setWriteType(config.getWriteWithResponse() ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        rx.setValue(data);
        // False means the write was not started. Success is reported later, through
        // onCharacteristicWrite.
        if (!gatt.writeCharacteristic(rx)) throw new IOException("Write to the machine failed");
    }

    /**
     * Disconnects and closes, then clears rx so that write throws afterwards; it does nothing to
     * the gatt if none was set.
     */
    void close() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        rx = null;
    }
}
