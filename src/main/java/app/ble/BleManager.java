/*
 * Keeps one BLE session with a machine in the shared static instance. start opens logging spans,
 * builds a PacketQueue and a ProtocolThread around it, applies a fixed BLE configuration, then
 * looks up the machine's stored address and connects. The connect path runs through callbacks:
 * startScan, scanForDevice, connectFoundDevice, connectDevice and, once the link reports
 * CONNECTED, initCommunication, which sends a version-ranges frame and then calls onReady.
 * Received bytes go to the protocol handler's decodeStream, outgoing packets go to the protocol
 * thread's handler, and raw writes go through sendToMachine. Failures, disconnects and missing
 * devices are posted on EventBus as CodedPayload events, while stop ends a running session and
 * release closes what start created.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.almevik.galtero_bridge.galtero_logger.GalteroLogger;
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.SecretKey;

import app.bridge.LogSpanName;

import app.ble.callbacks.ConnectionCallback;

import org.greenrobot.eventbus.EventBus;

import util.HexUtils;

import ble.protocol.GalteroHiProtocolHandler;
import ble.protocol.PacketQueue;
import ble.protocol.ProtocolThread;

import bridge.events.BleConfig;
import bridge.events.ConnectionState;
import bridge.events.DataPacket;
import bridge.events.ErrorCode;

import galtero.logging.CodedPayload;
import galtero.logging.ErrorReport;
import galtero.logging.ErrorResponse;
import galtero.logging.EventType;

/**
 * Este componente se encarga de gestionar la conexion BLE y la relacion con el componente de protocolo para realizar la comunicacion con el equipo.
 */
public class BleManager implements ConnectionCallback {

    /**
     * Set true only by a successful start and cleared by stop; it stays false when start finds no
     * BLE support, so a later stop then does nothing.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * Maps machine name to device address. It must hold an entry for the machine before start,
     * because scanForDevice reads it synchronously inside start; with an empty map, start ends in
     * onDeviceNotFound and an EVENT_TYPE_BLE_DEVICE_NOT_FOUND event.
     */
    public Map<String, String> deviceAddresses = new HashMap();
    public BroadcastReceiver receiver = null;
    public PacketQueue session;
    /**
     * A fresh random UUID per start, copied into every ErrorReport this class posts.
     */
    public String sessionId;
    public ProtocolThread protocolThread;
    public String machineName;
    public Context context = null;
    /**
     * Parent span of the whole connection; communicationSpan is created beneath it and the queue
     * is built with it.
     */
    public GalteroLoggerContext connectionSpan;
    public GalteroLoggerContext communicationSpan;
    /**
     * Shared instance that release acts on; start and stop act on whichever instance they are
     * called on.
     */
    public static final BleManager instance = new BleManager();

    /**
     * Receives the result of scanForDevice, with null when no address is stored for the machine.
     */
    public interface DeviceFoundCallback {
        void onDeviceFound(BluetoothDevice device);
    }
    /**
     * Run by connectDevice's listener when the connection reaches CONNECTED.
     */
    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * The version bounds are only passed on here: to PacketQueue and, through startScan, to the
     * version-ranges frame sent after connecting.
     */
    public void start(Context context, GalteroLoggerContext parentSpan, String machineName, String technicianCode, SecretKey hiAppKey, int hiProtoVersionMin, int hiProtoVersionMax, int newisServerMin, int newisServerMax,
                      int gestoriServerMin, int gestoriServerMax, int transazioniServerMin, int transazioniServerMax) {
        // A new connection span is made on every call, before the running check, and replaces the
        // field value of any earlier session.
        connectionSpan = GalteroLogger.newSpan(parentSpan, LogSpanName.MACHINE_CONNECTION.name(), null, 0, Thread.currentThread().getStackTrace());
        GalteroLogger.logDebug(connectionSpan, "BleManager start ", null, Thread.currentThread().getStackTrace());
        // A second start while running first ends the earlier session through stop(false) before
        // the fields below are overwritten.
        if (this.running.get()) {
            GalteroLogger.logDebug(connectionSpan, "An instance of BleManager is still running, exiting", null, Thread.currentThread().getStackTrace());
            this.stop(false);
        }

        this.context = context;
        this.machineName = machineName;
        this.sessionId = UUID.randomUUID().toString();
        communicationSpan = GalteroLogger.newSpan(connectionSpan,  LogSpanName.MACHINE_COMMUNICATION.name(), null, 0, Thread.currentThread().getStackTrace());
        // The queue gets connectionSpan, the new session id, the key, the technician code and all
        // version bounds; its own span is read back below.
        session = new PacketQueue(context, connectionSpan, machineName, this.sessionId, hiAppKey, technicianCode, hiProtoVersionMin, hiProtoVersionMax, newisServerMin,
                newisServerMax, gestoriServerMin, gestoriServerMax, transazioniServerMin, transazioniServerMax);
        // The thread is only started further down, after the BLE checks pass and the connect
        // attempt has begun.
        protocolThread = new ProtocolThread("hiProtocolThread", this.session);
        final GalteroLoggerContext commSpan = this.session.getSpan();
        this.scanning.set(false);
        // Both failure branches post the same EVENT_TYPE_BLE_NOT_AVAILABLE event and leave running
        // false and the protocol thread unstarted.
        if (hasBleFeature(context)) {
            if (configureBle()) {
                // communicationSpan parents the connection spans, while the queue's span parents
                // the initial communication span. scanForDevice runs synchronously here, so the
                // connect request is issued before running is set.
                startScan(communicationSpan,commSpan, this, machineName, sessionId,  hiProtoVersionMin, hiProtoVersionMax, newisServerMin, newisServerMax, gestoriServerMin, gestoriServerMax, transazioniServerMin, transazioniServerMax);
                this.protocolThread.start();
                this.running.set(true);
            } else {
                EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_BLE_NOT_AVAILABLE, null));
            }
        } else {
            EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_BLE_NOT_AVAILABLE, null));
        }
    }

    /**
     * reset is handed unchanged to BleDeviceManager.stop.
     */
    public void stop(boolean reset) {
        // compareAndSet lets only one caller through per running session; calls before start, or
        // repeated calls, skip the body.
        if(this.running.compareAndSet(true, false)) {
            if(this.protocolThread != null) this.protocolThread.quitSafely();
            BleDeviceManager.getInstance(context).stop(reset);
            GalteroLogger.logDebug(connectionSpan,"BT Scan stopped...", null, Thread.currentThread().getStackTrace());
            GalteroLogger.spanSuccess(connectionSpan);
            this.running.set(false);
        }
    }

    /**
     * Expects start to have created session, since clear is called on it directly. Spans close
     * child first: communicationSpan, then connectionSpan. The queue and thread references are
     * dropped, so sendPacket needs a new start afterwards.
     */
    public static void release() {
        final BleManager instance = BleManager.instance;
        GalteroLogger.spanSuccess(instance.communicationSpan);
        instance.session.clear();
        GalteroLogger.spanSuccess(instance.connectionSpan);
        instance.session = null;
        instance.protocolThread = null;
    }

    @Override
    public void onReady() { }

    /**
     * Called from connectFoundDevice when scanForDevice found no stored address.
     */
    @Override
    public void onDeviceNotFound() {
        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_BLE_DEVICE_NOT_FOUND, null));
    }

    /**
     * Each write gets its own span under rootSpan, sharing its sequence id, and the bytes are
     * logged as hex. Returns true on a completed write and false after any exception, having
     * posted EVENT_TYPE_BLE_WRITE_EXCEPTION with the raw bytes attached to the report.
     */
    public boolean sendToMachine(GalteroLoggerContext rootSpan, byte[] array){
        GalteroLoggerContext msgSpan = GalteroLogger.newSpan(rootSpan, LogSpanName.SEND_TO_MACHINE.name(), null, GalteroLogger.getSeqId(rootSpan), Thread.currentThread().getStackTrace());
        GalteroLogger.logDebug(msgSpan, "Sending to machine {}", new ArrayList(Arrays.asList(HexUtils.toHexString(array))), Thread.currentThread().getStackTrace());
        try {
            BleDeviceManager.getInstance(this.context).write(msgSpan, array);
            GalteroLogger.spanSuccess(msgSpan);
        } catch (Exception ex) {
            // Prefers the localized message and falls back to getMessage; the result can still be
            // null.
            String errorMessage = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.getMessage();
            final ErrorResponse response = new ErrorResponse(GalteroLogger.getTraceId(msgSpan), ErrorCode.RAW_BLUETOOTH_ERROR.toString(), errorMessage, array, Log.getStackTraceString(ex));
            final ErrorReport errorReport = new ErrorReport(msgSpan, machineName, sessionId,response);
            GalteroLogger.spanFailure(msgSpan, null);
            EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_BLE_WRITE_EXCEPTION, errorReport));
            return false;
        }
        return true;
    }

    /**
     * The packet travels as a Parcelable under the key "packet" in the message data. Priority 1
     * jumps to the front of the protocol thread's queue; any other value, such as 0 or 2, is
     * appended in arrival order. Requires start to have created protocolThread.
     */
    public void sendPacket(DataPacket packet) {
        Bundle data = new Bundle();
        data.putParcelable("packet", packet);
        Message msg = new Message();
        msg.setData(data);
        if (packet.getPriority() == 1) {
            this.protocolThread.getHandler().sendMessageAtFrontOfQueue(msg);
        } else {
            this.protocolThread.getHandler().sendMessage(msg);
        }
    }

    /**
     * Builds a fixed configuration with three UUIDs and two true flags, installs it through
     * BleDeviceManager.configure, and returns true.
     */
    public final boolean configureBle() {
        BleConfig config = new BleConfig(
                4096,
                '\u0083',
                null,
                UUID.fromString("44455352-0000-4869-8000-6E6577697300"),
                UUID.fromString("44455258-0000-4869-8000-6E6577697300"),
                UUID.fromString("44455458-0000-4869-8000-6E6577697300"),
                true,
                true);
        BleDeviceManager.configure(config);
        return true;
    }

    /**
     * Checks only the FEATURE_BLUETOOTH_LE system feature reported by the package manager.
     */
    public final boolean hasBleFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public final void startScan(GalteroLoggerContext rootSpan, GalteroLoggerContext sessionIdSpan, ConnectionCallback connectionCallback, String machineName, String sessionId, int hiProtoVersionMin, int hiProtoVersionMax, int newisServerMin,
                           int newisServerMax, int gestoriServerMin, int gestoriServerMax, int transazioniServerMin, int transazioniServerMax) {
        // The frame values are handed on in a different order than received here
        scanForDevice(
                device -> connectFoundDevice(rootSpan, machineName, sessionId, sessionIdSpan, gestoriServerMin, gestoriServerMax, transazioniServerMin, transazioniServerMax, newisServerMin, newisServerMax, hiProtoVersionMin, hiProtoVersionMax, connectionCallback, device)
        );
    }

    /**
     * Registers the listener before calling connect, so state changes and incoming data from this
     * connection are routed through it. Any exception from registering or connecting is posted as
     * EVENT_TYPE_BLE_CONNECTION_ERROR with a RAW_BLUETOOTH_ERROR code.
     */
    public final void connectDevice(GalteroLoggerContext rootSpan, BluetoothDevice device, String machineName, String sessionId, CompletionCallback completionCallback) {
        final GalteroLoggerContext connSpan = GalteroLogger.newSpan(rootSpan, LogSpanName.BT_CONNECTION.name(), null, 0, Thread.currentThread().getStackTrace());
        try {
            BleDeviceManager.getInstance(context).setConnectionListener(new BleConnection.ConnectionListener() {
                @Override
                public void onDeviceName(String newDeviceName) {
                    System.out.println("onDeviceName > " + newDeviceName);
                }

                @Override
                public void onConnectionStateChanged(ConnectionState newConnectionState) {
                    // CONNECTED closes connSpan successfully and runs the completion callback;
                    // DISCONNECTED posts EVENT_TYPE_BLE_DISCONNECT with the DISCONNECT code as
                    // both code and message; any other state is ignored.
                    if (newConnectionState == ConnectionState.CONNECTED) {
                        GalteroLogger.spanSuccess(connSpan);
                        if(completionCallback != null) {
                            completionCallback.onComplete();
                        }
                    } else if(newConnectionState == ConnectionState.DISCONNECTED) {
                        final ErrorResponse disconnectErrorResponse = new ErrorResponse(
                                GalteroLogger.getTraceId(rootSpan),
                                ErrorCode.DISCONNECT.toString(),
                                ErrorCode.DISCONNECT.toString(),
                                null,
                                null
                        );
                        final ErrorReport disconnectReport = new ErrorReport(rootSpan, machineName, sessionId, disconnectErrorResponse);
                        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_BLE_DISCONNECT, disconnectReport));
                    }
                }

                /**
                 * Evento de escritura de canal rx. Se encarga de pasar la transmisión al protocolo.
                 */
                @Override
                public void onDataReceived(byte[] data, int stxEtxHits) {

                    // Each chunk of received bytes gets its own MACHINE_READ span under rootSpan
                    // and is logged as hex before decoding.
                    GalteroLoggerContext payloadSpan = GalteroLogger.newSpan(rootSpan, LogSpanName.MACHINE_READ.name(), null, 0, Thread.currentThread().getStackTrace());
                    GalteroLogger.logDebug(payloadSpan, "Payload received {}", new ArrayList(Arrays.asList(HexUtils.toHexString(data))), Thread.currentThread().getStackTrace());
                    try {
                        GalteroHiProtocolHandler.getInstance().decodeStream(payloadSpan, data);
                        GalteroLogger.spanSuccess(payloadSpan);
                    } catch (Exception ex) {
                        String errorMessage = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.getMessage();
                        final ErrorResponse errorResponse = new ErrorResponse(
                                GalteroLogger.getTraceId(payloadSpan),
                                "",
                                errorMessage,
                                null,
                                Log.getStackTraceString(ex)
                        );
                        // A decode failure is only recorded on the span with an empty error code;
                        // no EventBus event is posted and the listener keeps receiving data.
                        GalteroLogger.spanFailure(payloadSpan, errorResponse);
                    }
                }

                @Override
                public void onDataWrite(byte[] data) {
                    System.out.println("onDataWrite: " + HexUtils.toHexString(data));
                }
            });

            BleDeviceManager.getInstance(context).connect(connSpan, device);
        } catch (Exception ex) {
            String errorMessage = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.getMessage();
            final ErrorResponse response = new ErrorResponse(GalteroLogger.getTraceId(rootSpan), ErrorCode.RAW_BLUETOOTH_ERROR.toString(), errorMessage, null, Log.getStackTraceString(ex));
            final ErrorReport errorReport = new ErrorReport(rootSpan, machineName, sessionId, response);
            EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_BLE_CONNECTION_ERROR, errorReport));
        }
    }

    /**
     * Parameters arrive in the order gestori, transazioni, newis, protocol, matching the frame
     * builder's argument order. onReady is called after the send whether sendToMachine returned
     * true or false.
     */
    public final void initCommunication(GalteroLoggerContext rootSpan, int gestoriServerMin, int gestoriServerMax, int transazioniServerMin,
                                   int transazioniServerMax, int newisServerMin, int newisServerMax, int hiProtoVersionMin, int hiProtoVersionMax, ConnectionCallback connectionCallback) {
        final GalteroLoggerContext initCommSpan = GalteroLogger.newSpan(rootSpan, LogSpanName.INIT_COMMUNICATION.name(), null, 0, Thread.currentThread().getStackTrace());
        // The two leading arguments are fixed at 1; the remaining eight are min/max pairs copied
        // in the order received.
        byte[] initialConfigurationFrame = GalteroHiProtocolHandler.buildVersionRangesFrame(
                1,
                1,
                gestoriServerMin,
                gestoriServerMax,
                transazioniServerMin,
                transazioniServerMax,
                newisServerMin,
                newisServerMax,
                hiProtoVersionMin,
                hiProtoVersionMax);
        // Waits 20 ms before the first write of the session.
        delay();
        sendToMachine(initCommSpan, initialConfigurationFrame);

        if(connectionCallback != null) {
            connectionCallback.onReady();
        }

        GalteroLogger.spanSuccess(initCommSpan);
    }

    public final void scanForDevice(DeviceFoundCallback deviceFoundCallback) {
        // The device address is looked up by machine name. With no entry the callback gets no
        // device, which is reported as not found.
        final String address = this.deviceAddresses.get(machineName);
        // A null callback makes the lookup a no-op, so neither a connect nor a not-found report
        // follows.
        if (deviceFoundCallback != null) {
            if (address != null) {
                // The stored address is resolved through BleDeviceManager.getDevice and handed
                // straight to the callback without any scan.
                final BluetoothDevice device = BleDeviceManager.getInstance(context).getDevice(address);
                System.out.println("scan.onDeviceDiscovered call endscan " + machineName);
                deviceFoundCallback.onDeviceFound(device);
            } else {
                deviceFoundCallback.onDeviceFound(null);
            }
        }
    }

    /**
     * The callback built by startScan: a non-null device leads to connectDevice, a null one to
     * onDeviceNotFound on the given callback.
     */
    public final void connectFoundDevice(GalteroLoggerContext rootSpan, String machineName, String sessionId, GalteroLoggerContext sessionIdSpan, int gestoriServerMin, int gestoriServerMax, int transazioniServerMin,
                                    int transazioniServerMax, int newisServerMin, int newisServerMax, int hiProtoVersionMin, int hiProtoVersionMax, ConnectionCallback connectionCallback, BluetoothDevice device) {
        if (device != null) {
            GalteroLogger.logDebug(rootSpan, "Machine found: {}", new ArrayList(Arrays.asList(device.getName())), Thread.currentThread().getStackTrace());
            // This completion runs only on CONNECTED; initCommunication is parented on
            // sessionIdSpan, the queue's span, rather than on rootSpan.
            connectDevice(rootSpan, device, machineName, sessionId, () -> {
                BleManager.this.initCommunication(sessionIdSpan, gestoriServerMin, gestoriServerMax, transazioniServerMin, transazioniServerMax, newisServerMin, newisServerMax, hiProtoVersionMin, hiProtoVersionMax, connectionCallback);
            });
        } else {
            if(connectionCallback != null) {
                 connectionCallback.onDeviceNotFound();
            }
        }
    }

    /**
     * Sleeps the calling thread for 20 ms; an interrupt or other exception ends the wait early and
     * is ignored.
     */
    public final void delay() {
        try { Thread.sleep(20); } catch (Exception e){}
    }
}
