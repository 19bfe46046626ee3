/*
 * Bridges the machine side of the app to Dart. Dart's calls first update the remembered context
 * (and, for connect, the serial number). They then start or stop beacon scanning, start or stop
 * the BLE manager, or send selections and frames through the protocol handler. Every handled call
 * answers null right away. In the other direction, onEvent receives each CodedPayload from the
 * event bus on the main thread, reads its parts by reflection, and invokes onMachineEvent on Dart.
 * A payload that carries a ResponseCallback is a request. Its callback is stored under a new
 * numeric id, that id is sent with the event, and the callback runs when Dart returns the id
 * through bridgeCallback or sendToMachine.
 */
package host;

import android.app.Activity;

import com.almevik.galtero_bridge.galtero_logger.GalteroLogger;
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import app.ble.BleManager;
import app.bridge.ResponseCallback;
import beacon.BeaconScanner;
import ble.protocol.GalteroHiProtocolHandler;
import bridge.events.ConnectEvent;
import bridge.events.ContextEvent;
import bridge.events.MachineEventMessage;
import bridge.events.MachineEventType;
import bridge.events.Payload;
import bridge.events.SendSelectionEvent;
import bridge.events.SendToMachineEvent;
import bridge.params.BridgeCallback;
import galtero.logging.CodedPayload;
import galtero.logging.ErrorResponse;
import galtero.logging.MachineList;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import model.BeaconMachine;

/**
 * The machine channel: Dart's calls are parsed by their bridge.events class and handed to
 * BeaconScanner, BleManager and the protocol handler; each CodedPayload the app posts goes to Dart
 * as a MachineEventMessage, and its ResponseCallback waits under a callbackId for Dart's
 * bridgeCallback.
 */
public class MachineChannel implements MethodChannel.MethodCallHandler {
    /**
     * Name of the Dart method invoked for each bus event.
     */
    public static final String ON_MACHINE_EVENT = "onMachineEvent";

    private final Activity activity;
    private final MethodChannel toDart;
    /**
     * Pending request callbacks keyed by id. Each entry is removed when it is first completed, so
     * an id can be answered only once.
     */
    private final Map<String, ResponseCallback> callbacks = new HashMap<>();
    /**
     * Incremented before use, so the first id is "1"; an empty callbackId in a message means there
     * is no callback.
     */
    private int lastCallbackId;
    /** The context and serial number of Dart's last call, for the events that carry none. */
    private GalteroLoggerContext context;
    /**
     * Used for events whose payload has no serial of its own; stays "0" until Dart's first
     * connect.
     */
    private String serialNumber = "0";

    public MachineChannel(Activity activity, BinaryMessenger messenger, String name) {
        this.activity = activity;
        // A separate MethodChannel object on the same name, used only to invoke Dart; HostActivity
        // sets this handler on a different instance.
        this.toDart = new MethodChannel(messenger, name);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            switch (call.method) {
                case "startScan":
                    // Each call that carries a context overwrites the field, so later events
                    // without a context are sent under the context of Dart's most recent call.
                    context = ContextEvent.Factory.parse(call.arguments).getContext();
                    BeaconScanner.instance.startScan(activity, context);
                    break;
                case "stopScan":
                    context = ContextEvent.Factory.parse(call.arguments).getContext();
                    BeaconScanner.instance.stopScan(context);
                    break;
                case "connect": {
                    ConnectEvent e = ConnectEvent.Factory.parse(call.arguments);
                    context = e.getContext();
                    // Stored as text, so serial 12345 becomes "12345", and reused for events that
                    // have no serial.
                    serialNumber = String.valueOf(e.getSerialNumber());
                    // The hi app key bytes are wrapped as an AES key; the other arguments are
                    // minimum and maximum version bounds passed through unchanged.
                    BleManager.instance.start(activity, context, serialNumber, e.getTechnicianCode(), new SecretKeySpec(e.getHiAppKey(), "AES"),
                            e.getHiProtoVersionMin(), e.getHiProtoVersionMax(), e.getNewisServerMin(), e.getNewisServerMax(),
                            e.getGestoriServerMin(), e.getGestoriServerMax(), e.getTransazioniServerMin(), e.getTransazioniServerMax());
                    break;
                }
                case "disconnect":
                    context = ContextEvent.Factory.parse(call.arguments).getContext();
                    BleManager.instance.stop(true);
                    BleManager.release();
                    break;
                case "sendSelection": {
                    SendSelectionEvent e = SendSelectionEvent.Factory.parse(call.arguments);
                    // Reads the key from BleManager.instance.session, so this expects a started
                    // BLE session.
                    GalteroHiProtocolHandler.getInstance().sendSelection(e.getContext(), e, e.getPreselections(), BleManager.instance.session.getKey());
                    break;
                }
                case "sendToMachine": {
                    SendToMachineEvent e = SendToMachineEvent.Factory.parse(call.arguments);
                    // With a callbackId it answers a server request, whose callback frames and sends it.
                    if (e.getCallbackId() != null) complete(e.getCallbackId(), e.getContext(), call.arguments, null);
                    else BleManager.instance.sendToMachine(e.getContext(), GalteroHiProtocolHandler.encodePhysicalFrame(e.getContext(), e.getDataLink()));
                    break;
                }
                case "bridgeCallback": {
                    BridgeCallback answer = BridgeCallback.BridgeCallbackParser.parse(call.arguments);
                    // Dart's answer to an earlier request: its data and error go to the callback
                    // stored under that id.
                    complete(answer.getCallbackId(), answer.getContext(), answer.getData(), answer.getError());
                    break;
                }
                default:
                    // Returns here so that notImplemented is not followed by a success on the same
                    // result.
                    result.notImplemented();
                    return;
            }
            // Every handled method answers null right after dispatching.
            result.success(null);
        } catch (Exception e) {
            result.error("INVALID_ARGUMENTS", e.getMessage(), null);
        }
    }

    /**
     * The entry is removed before the callback runs, so a callback runs at most once. An unknown
     * or already used id throws, and onMethodCall turns that into INVALID_ARGUMENTS.
     */
    private void complete(String callbackId, GalteroLoggerContext context, Object data, ErrorResponse error) throws Exception {
        ResponseCallback callback = callbacks.remove(callbackId);
        if (callback == null) throw new Exception("callbackId is not valid");
        // For sendToMachine the callback receives Dart's whole raw arguments as its data.
        callback.onResponse(context, data, error);
    }

    /** Sends what the app posts to Dart; a request's callback is kept until Dart answers. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CodedPayload event) {
        Object payload = event.getPayload();
        // part returns null when the payload has no getContext, and such payloads take the
        // fallback below.
        GalteroLoggerContext eventContext = (GalteroLoggerContext) part(payload, "getContext");
        if (eventContext == null) {
            // Before Dart's first call, events with no context of their own go under a task of the host.
            if (context == null) context = GalteroLogger.newTask("host", null, "MachineChannel.onEvent");
            // Both cases end up using the field, so a host task made once is reused by later
            // context-less events until Dart's next call replaces it.
            eventContext = context;
        }
        // A missing serial or session id falls back to the remembered serial number or to "" when
        // the message is built.
        String serial = (String) part(payload, "getSerialNumber");
        String sessionId = (String) part(payload, "getSessionId");
        ResponseCallback callback = (ResponseCallback) part(payload, "getCallback");
        String callbackId = "";
        if (callback != null) {
            // Pre-increment, so the first request gets "1" and the next gets "2".
            callbackId = String.valueOf(++lastCallbackId);
            callbacks.put(callbackId, callback);
        }
        // Having a callback makes the event a REQUEST; without one it is a NOTIFICATION with an
        // empty callbackId. The seqId is read from the logger for whichever context was chosen.
        MachineEventMessage message = new MachineEventMessage(eventContext, event.getRequestCode(), serial != null ? serial : serialNumber,
                GalteroLogger.getSeqId(eventContext), sessionId != null ? sessionId : "", callbackId,
                callback != null ? MachineEventType.REQUEST : MachineEventType.NOTIFICATION, params(payload));
        // No result handler is passed, so whatever Dart returns is not read.
        toDart.invokeMethod(ON_MACHINE_EVENT, message.toMap());
    }

    /**
     * Chooses the event body in this order: a Payload from getData, then the map of an
     * ErrorResponse taken from getError or from the payload itself, then a String wrapped as a
     * message map, then a MachineList turned into a list of machine maps. Anything else gives a
     * null body.
     */
    private static Payload params(Object payload) {
        Object data = part(payload, "getData");
        if (data instanceof Payload) return (Payload) data;
        Object error = part(payload, "getError");
        // toMap is used as the Payload via a method reference, so the error's map is read when the
        // message asks for it.
        if (error instanceof ErrorResponse) return ((ErrorResponse) error)::toMap;
        if (payload instanceof ErrorResponse) return ((ErrorResponse) payload)::toMap;
        // For example the string "BLE off" becomes {"message": "BLE off"}.
        if (payload instanceof String) {
            Map<String, Object> map = new HashMap<>();
            map.put("message", payload);
            return () -> map;
        }
        if (payload instanceof MachineList) {
            List<Map<String, Object>> machines = new ArrayList<>();
            // Each machine becomes a map of identifier, address and pairNumber, so two machines
            // give a machines list of two maps.
            for (BeaconMachine machine : ((MachineList) payload).getMachines()) {
                Map<String, Object> map = new HashMap<>();
                map.put("identifier", machine.getIdentifier());
                map.put("address", machine.getAddress());
                map.put("pairNumber", machine.getPairNumber());
                machines.add(map);
            }
            Map<String, Object> map = new HashMap<>();
            map.put("machines", machines);
            return () -> map;
        }
        return null;
    }

    /** The events' carriers share their getters by name, not by type. */
    private static Object part(Object payload, String getter) {
        try {
            // Calls a public no-argument getter by name. A null payload, a missing getter, or a
            // getter that throws all give null.
            return payload == null ? null : payload.getClass().getMethod(getter).invoke(payload);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
