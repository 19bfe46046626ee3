package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.almevik.galtero_bridge.galtero_logger.GalteroLogger;
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import bridge.events.BleConfig;

/**
 * The phone's side of the BLE link: finds a machine by its address, connects over GATT with the
 * configured UUIDs and writes frames to it; the BleConnection hands received frames to the
 * listener.
 */
public class BleDeviceManager {
    private static BleDeviceManager instance;
    /**
     * Static and shared. configure must run before connect, because each BleConnection takes the
     * config when it is created.
     */
    private static BleConfig config;

    private Context context;
    private BleConnection.ConnectionListener listener;
    private BleConnection connection;

    private BleDeviceManager() { }

    public static synchronized BleDeviceManager getInstance(Context context) {
        if (instance == null) instance = new BleDeviceManager();
        // Keeps the application context, not the caller's. A null context keeps the earlier one.
        if (context != null) instance.context = context.getApplicationContext();
        return instance;
    }

    public static void configure(BleConfig bleConfig) {
        config = bleConfig;
    }

    /** The device with this address, or null when Bluetooth is missing or the address is not valid. */
    public BluetoothDevice getDevice(String address) {
        // Requires a context from an earlier getInstance call.
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) return null;
        return adapter.getRemoteDevice(address);
    }

    public void setConnectionListener(BleConnection.ConnectionListener listener) {
        this.listener = listener;
    }

    public void connect(GalteroLoggerContext span, BluetoothDevice device) {
        GalteroLogger.logDebug(span, "Connecting to {}", new ArrayList(Arrays.asList(device.getAddress())), Thread.currentThread().getStackTrace());
        // Only one connection at a time: the old one is closed before the new one starts.
        if (connection != null) connection.close();
        // The listener is captured now, so a later setConnectionListener does not reach this
        // connection.
        connection = new BleConnection(config, listener);
        connection.setGatt(device.connectGatt(context, false, connection));
    }

    public void write(GalteroLoggerContext span, byte[] data) throws IOException {
        if (connection == null) throw new IOException("Not connected");
        connection.write(data);
    }

    /** Closes the connection; a reset also forgets the listener. */
    public void stop(boolean reset) {
        if (connection != null) connection.close();
        connection = null;
        // Without reset the listener is kept and goes to the next connection.
        if (reset) listener = null;
    }
}
