/*
 * Routes packets between a machine reached over BLE, the app and three server roles, one packet at
 * a time on the main thread. Callers hand packets to enqueue, which appends to a synchronized list
 * and pulls the oldest into dispatch. dispatch posts the work to the main looper, checks the
 * packet's serial against the configured serial number, then branches on source and destination.
 * Packets bound for the machine are framed, and encrypted when they come from the app, then
 * written through BleManager. Packets from the machine are either decrypted and handed by header
 * byte to the shared GalteroHiProtocolHandler session, or published on the EventBus for a server
 * role with a callback that relays the reply back. Each packet gets a child span of the queue span
 * that a shared ResultCallback closes on most paths, while early rejections are published as
 * protocol-error events.
 */
package ble.protocol;

import kotlin.Unit;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.almevik.galtero_bridge.bluetooth_interface.models.GalteroHiProtocolHandlerNotInit;
import com.almevik.galtero_bridge.bluetooth_interface.models.CrcMismatchException;
import com.almevik.galtero_bridge.bluetooth_interface.models.DecryptException;
import com.almevik.galtero_bridge.bluetooth_interface.models.EncryptException;
import com.almevik.galtero_bridge.galtero_logger.GalteroLogger;
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.SecretKey;

import app.bridge.LogSpanName;
import app.bridge.ResponseCallback;
import app.bridge.ResultCallback;

import app.ble.BleManager;

import bridge.events.DataPacket;
import bridge.events.DeviceRole;
import bridge.events.ErrorCode;
import bridge.events.InvalidateResult;
import bridge.events.PreselectionItem;
import bridge.events.SendSelectionEvent;
import bridge.events.SendToMachineEvent;
import bridge.events.SpeakerDataNotice;
import bridge.events.SpeakerDataReply;
import bridge.events.SpeakerDataRequest;

import galtero.logging.CodedPayload;
import galtero.logging.DeviceCancelRequest;
import galtero.logging.DeviceDataRequest;
import galtero.logging.DeviceQueryRequest;
import galtero.logging.DeviceStatusRequest;
import galtero.logging.ErrorReport;
import galtero.logging.ErrorResponse;
import galtero.logging.EventType;

import util.ByteUtils;
import util.HexUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds one connection's routing state: identity (serial number, session id), crypto material
 * (key, password), the per-role accepted protocol version ranges and the protocol handler session.
 * All of these are fixed at construction; only the pending list and currentPacket change
 * afterwards.
 */
public class PacketQueue {

    /**
     * Only its presence is tested when the 0x31 acknowledgement is built, and it is passed
     * unchanged to the session for the 0xD0 command.
     */
    private final String password;
    private final Context appContext;
    /**
     * Queue-level span opened in the constructor; every packet span is opened under it, and
     * clear() closes it as a success.
     */
    private final GalteroLoggerContext span;
    /**
     * Pending packets in arrival order, guarded by this object's monitor through the synchronized
     * enqueue, dispatchNext and clear.
     */
    private final List<DataPacket> queue;
    private final String serialNumber;
    private final String sessionId;
    /**
     * Protocol handler created once per queue and shared by every packet it routes; the 0x31
     * acknowledgement, the 0x32 flag read and the decoded machine commands from 0x51 onwards all
     * go through it.
     */
    private final GalteroHiProtocolHandler session;
    /**
     * Session key used for every encrypted write; when it is null, incoming application-layer data
     * from the machine is used as received instead of being decrypted.
     */
    private final SecretKey key;
    /**
     * Inclusive protocol version bounds per role. A machine packet whose version is outside the
     * range of its destination role is rejected with PROTOCOL_MISMATCH; the APP destination path
     * compares against the literal 1 instead.
     */
    private final int appMinVersion;
    private final int appMaxVersion;
    private final int newisMinVersion;
    private final int newisMaxVersion;
    private final int gestoriMinVersion;
    private final int gestoriMaxVersion;
    private final int transazioniMinVersion;
    private final int transazioniMaxVersion;

    /**
     * Set to the packet most recently passed to dispatch, on the calling thread and before its
     * work is posted, so while earlier posted work is still waiting it names the newest packet
     * rather than the one being handled.
     */
    private DataPacket currentPacket;

    /**
     * Stores the routing parameters and opens the queue span under the parent span. The protocol
     * handler session is initialized from the parent span context, not from the queue span. The
     * list starts empty and nothing is dispatched until enqueue is called.
     */
    public PacketQueue(
            Context appContext, GalteroLoggerContext parentSpanContext,
            String serialNumber, String sessionId, SecretKey key, String password,
            int appMinVersion, int appMaxVersion,
            int newisMinVersion, int newisMaxVersion,
            int gestoriMinVersion, int gestoriMaxVersion,
            int transazioniMinVersion, int transazioniMaxVersion
    ) {
        this.appContext = appContext;
        this.span = GalteroLogger.newSpan(parentSpanContext, LogSpanName.MACHINE_PACKETS_QUEUE.name(), null, 0, Thread.currentThread().getStackTrace());
        this.key = key;
        this.password = password;
        this.appMinVersion = appMinVersion;
        this.appMaxVersion = appMaxVersion;
        this.newisMinVersion = newisMinVersion;
        this.newisMaxVersion = newisMaxVersion;
        this.gestoriMinVersion = gestoriMinVersion;
        this.gestoriMaxVersion = gestoriMaxVersion;
        this.transazioniMinVersion = transazioniMinVersion;
        this.transazioniMaxVersion = transazioniMaxVersion;
        this.serialNumber = serialNumber;
        this.sessionId = sessionId;
        // The returned handler is kept for the life of the queue, so all packet handling,
        // including reply handlers invoked later, shares its state.
        this.session = GalteroHiProtocolHandler.init(parentSpanContext, serialNumber, sessionId);
        this.queue = new ArrayList<>();
        this.currentPacket = null;
        GalteroLogger.logDebug(this.span, "Machine packets queue created.", null, Thread.currentThread().getStackTrace());
    }

    /**
     * Appends the packet and immediately dispatches the oldest pending one while still holding the
     * monitor. Since the list is private and only this method adds to it, each call adds one
     * packet and dispatchNext removes one, so the logged size is 1 and the list is empty again
     * when the call returns. Order of handling then rests on the main looper, which runs posted
     * work in posting order.
     */
    public synchronized void enqueue(DataPacket packet) {
        GalteroLogger.logDebug(this.span, "Insert new packet to queue {}", new ArrayList(Arrays.asList(new DataPacket[]{packet})), Thread.currentThread().getStackTrace());
        queue.add(packet);
        GalteroLogger.logDebug(this.span, "Queue size: {}", new ArrayList(Arrays.asList(new Integer[]{queue.size()})), Thread.currentThread().getStackTrace());
        dispatchNext();
    }

    /**
     * Routes one packet by source, then by destination. Packets from APP or a server role towards
     * HI are encoded and written to the machine. Packets from HI are checked for version and PDU
     * type, then either decoded and answered locally (destination APP) or passed on to the
     * matching server role. Every rejection is reported with the queue's serial number and session
     * id and ends handling for that packet.
     */
    public final void dispatch(DataPacket packet) {
        // Because this field is written before posting, a burst of dispatch calls leaves it
        // pointing at the last packet even while the first one's Runnable is still queued on the
        // main thread.
        this.currentPacket = packet;
        // A fresh Handler on the main looper for each call; all of them feed the same message
        // queue, so the Runnables run one at a time on the main thread in the order dispatch was
        // called. dispatch itself returns at once, and none of the checks below run on the
        // caller's thread.
        Handler mainHandler = new Handler(appContext.getMainLooper());
        mainHandler.post(() -> {
            // Child span of the queue span, tagged with the packet id. The branch handlers rename
            // it after the command they recognize, and the callback below closes it.
            GalteroLoggerContext context = GalteroLogger.newSpan(this.span, LogSpanName.PACKET.name(), null, packet.getPacketId(), Thread.currentThread().getStackTrace());
            GalteroLogger.logDebug(context, "READ Datalink layer PDU: {}", new ArrayList(Arrays.asList(new byte[][]{packet.getData()})), Thread.currentThread().getStackTrace());
            // The serial bytes are read as a long and compared as decimal text with the configured
            // serial number. For example, a configured "12345" matches bytes decoding to 12345,
            // but a configured "012345" can never match, because Long.toString writes no leading
            // zeros.
            long serialNumberFound = ByteUtils.toLong(packet.getSerial());
            GalteroLogger.logDebug(context, "Executing serial number: {}; found serial number: {}", new ArrayList(Arrays.asList(new Serializable[]{getSerialNumber(), serialNumberFound})), Thread.currentThread().getStackTrace());
            // A serial mismatch is reported and the packet is not processed
            if (!Long.toString(serialNumberFound).equals(getSerialNumber())) {
                String message = String.format("Was expecting %s, found %s", getSerialNumber(), serialNumberFound);
                // The error carries the raw packet data so listeners see exactly what arrived.
                // Returning at this point leaves the packet span open, since the closing callback
                // is not yet created.
                ErrorResponse error = new ErrorResponse(
                        GalteroLogger.getTraceId(context),
                        ErrorCode.SERIAL_MISMATCH.toString(),
                        message, packet.getData(), null
                );
                EventBus.getDefault().post(new CodedPayload(
                        EventType.EVENT_TYPE_BLE_PROTOCOL_ERROR,
                        new ErrorReport(context, this.getSerialNumber(), this.getSessionId(), error)
                ));
                return;
            }
            // Closes the packet span once handling has finished
            ResultCallback callback = (c, error) -> {
                GalteroLogger.logDebug(
                        c, "Handle packet complete callback", null, Thread.currentThread().getStackTrace()
                );
                // A null error closes the packet span as a success; any ErrorResponse closes it as
                // failed with that response attached.
                if (error == null) {
                    System.out.println("Closing span" + c.getSpanId());
                    GalteroLogger.spanSuccess(c);
                } else {
                    GalteroLogger.spanFailure(c, error);
                }
                // The callback type expects a return value, so null is returned in place of Unit;
                // the same holds for every handler method in this class.
                return null;
            };
            // Formatting a byte array with %s yields its type and identity hash rather than its
            // bytes; the READ log at the top of the Runnable passes the array as a log argument
            // instead.
            GalteroLogger.logDebug(
                    context,
                    String.format("Executing package from %s to %s with data %s", packet.getSource(), packet.getDestination(), packet.getData()),
                    null,
                    Thread.currentThread().getStackTrace()
            );
            // The outer switch picks the sender. APP and the three server roles write to the
            // machine; HI is the only branch that reads machine traffic, and anything else is
            // reported as an unknown speaker.
            switch (packet.getSource()) {
                case APP:
                    GalteroLogger.logDebug(context, "WE SHOULD NOT ARRIVE HERE", null, Thread.currentThread().getStackTrace());
                    GalteroLogger.setSpanName(context, LogSpanName.APP.name());
                    // Only destination HI with protocol version 1 is handled for app packets; any
                    // other destination or version reaches the break with nothing written and the
                    // span left open.
                    if (packet.getDestination().equals(DeviceRole.HI)) {
                        if (packet.getProtocolVersion() == 1) {
                            try {
                                // The app data is wrapped in an encrypted data-link PDU built from
                                // the packet's own version and serial and the session key.
                                byte[] payload = GalteroHiProtocolHandler.encodeDatalinkPduEncrypted(
                                        context,
                                        packet.getProtocolVersion(),
                                        packet.getSerial(),
                                        packet.getData(),
                                        key
                                );
                                // A failed BLE write marks the span as failed here; only a
                                // written packet goes on to the callback, which closes it again.
                                if (BleManager.instance.sendToMachine(context, payload)) {
                                    GalteroLogger.spanSuccess(context);
                                    callback.onComplete(
                                            context,
                                            null
                                    );
                                } else {
                                    ErrorResponse err =
                                            new ErrorResponse(GalteroLogger.getTraceId(context), ErrorCode.RAW_BLUETOOTH_ERROR.name(), "", null, null);
                                    GalteroLogger.spanFailure(context, err);
                                }
                            } catch (EncryptException e) {
                                // The error is reported, and the callback closes the span as failed.
                                String message = String.format("**BLE PROTOCOL ERROR --> encrypt exception in 'generateDataLinkLayerPDU': %s", e);
                                EventBus.getDefault().post(new CodedPayload(
                                        EventType.EVENT_TYPE_BLE_PROTOCOL_ERROR,
                                        new ErrorReport(context, this.getSerialNumber(), this.getSessionId(), new ErrorResponse(
                                                GalteroLogger.getTraceId(context),
                                                ErrorCode.PROTOCOL_ERROR.toString(),
                                                message, null, null
                                        ))
                                ));
                                // The posted event carries PROTOCOL_ERROR while the span closes
                                // with ENCRYPT_ERROR and the exception's stack trace, so listeners
                                // and span logs show different codes for the same failure.
                                callback.onComplete(context, new ErrorResponse(GalteroLogger.getTraceId(context), ErrorCode.ENCRYPT_ERROR.name(), e.getMessage(), null, Log.getStackTraceString(e)));
                            }
                        }
                    }
                    break;

                // The three server roles share one path: with destination HI and version 1 their
                // data gets physical framing only, with no encryption and no session key, and is
                // written as is. Other destinations or versions reach the break with nothing
                // written.
                case TRANSAZIONI:
                case GESTORI:
                case NEWIS:
                    GalteroLogger.logDebug(context, "WE SHOULD NOT ARRIVE HERE", null, Thread.currentThread().getStackTrace());
                    if (packet.getDestination().equals(DeviceRole.HI)) {
                        if (packet.getProtocolVersion() == 1) {
                            byte[] payloadMachine = GalteroHiProtocolHandler.encodePhysicalFrame(context, packet.getData());
                            if (BleManager.instance.sendToMachine(context, payloadMachine)) {
                                GalteroLogger.spanSuccess(context);
                                callback.onComplete(context, null);
                            } else {
                                // As in the APP branch, a failed write fails the span directly and
                                // skips the callback, while a successful write closes it through
                                // both spanSuccess and the callback.
                                ErrorResponse err =
                                        new ErrorResponse(GalteroLogger.getTraceId(context), ErrorCode.RAW_BLUETOOTH_ERROR.name(), "", null, null);
                                GalteroLogger.spanFailure(context, err);
                            }
                        }
                    }
                    break;
                // Packets from the machine are routed by destination, each destination with its
                // own version check and required PDU type. The braces enclose the break, so this
                // case never falls through into default.
                case HI: {
                    switch (packet.getDestination()) {
                        case APP:
                            // Only version 1 passes: a version 2 packet, for example, is rejected
                            // with a message naming min 1 and max 1. The rejection is published on
                            // the EventBus and returns without invoking the callback, so the span
                            // stays open.
                            if (packet.getProtocolVersion() < 1 || packet.getProtocolVersion() > 1) {
                                String error = String.format("Protocol mismatch for %s: found: %s, expecting min: %s max: %s", packet.getDestination(), packet.getProtocolVersion(), 1, 1);
                                EventBus.getDefault().post(new CodedPayload(
                                        EventType.EVENT_TYPE_BLE_PROTOCOL_ERROR,
                                        new ErrorReport(context, this.getSerialNumber(), this.getSessionId(), new ErrorResponse(
                                                GalteroLogger.getTraceId(context),
                                                ErrorCode.PROTOCOL_MISMATCH.toString(),
                                                error, packet.getData(), null
                                        ))
                                ));
                                return;
                            }
                            // Always true after the check above; the guarded block is the whole
                            // decode path for app-bound machine traffic.
                            if (packet.getProtocolVersion() == 1) {
                                // App-bound traffic must be an application-layer PDU, while the
                                // server-role destinations below require DATA_LINK_LAYER; the
                                // match is an exact string comparison on the PDU type.
                                if (!packet.getPduType().equals("APPLICATION_LAYER"))
                                {
                                    EventBus.getDefault().post(new CodedPayload(
                                            EventType.EVENT_TYPE_BLE_PROTOCOL_ERROR,
                                            new ErrorReport(context, this.getSerialNumber(), this.getSessionId(), new ErrorResponse(
                                                    GalteroLogger.getTraceId(context),
                                                    ErrorCode.PROTOCOL_PACKET_WRONG_TYPE.toString(),
                                                    String.format("**BLE PACKET TYPE NOT HANDLED --> %s", packet.getPduType()), packet.getData(), null
                                            ))
                                    ));
                                    return;
                                }

                                // Holds the plaintext application PDU from here on; every header
                                // branch below reads it instead of the packet data.
                                byte[] incoming;
                                try {
                                    // Payload is only decrypted when a session key is set
                                    if (key != null) {
                                        incoming = GalteroHiProtocolHandler.decrypt(key, packet.getData());
                                    } else {
                                        incoming = packet.getData();
                                    }
                                } catch (DecryptException e) {
                                    // Falls back to getMessage when no localized message exists;
                                    // Throwable's default getLocalizedMessage already returns
                                    // getMessage, so the two are usually the same.
                                    String responseError = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.getMessage();
                                    EventBus.getDefault().post(new CodedPayload(
                                            EventType.EVENT_TYPE_BLE_PROTOCOL_ERROR,
                                            new ErrorReport(context, this.getSerialNumber(), this.getSessionId(), new ErrorResponse(
                                                    GalteroLogger.getTraceId(context),
                                                    ErrorCode.DECRYPT_ERROR.toString(),
                                                    responseError, packet.getData(), Log.getStackTraceString(e)
                                            ))
                                    ));
                                    return;
                                } catch (CrcMismatchException e) {
                                    // Unlike the other rejections, this event's payload is the
                                    // ErrorResponse itself, with no span context, serial number or
                                    // session id wrapped around it.
                                    EventBus.getDefault().post(new CodedPayload(
                                            EventType.EVENT_TYPE_BLE_PROTOCOL_ERROR,
                                            new ErrorResponse(
                                                    GalteroLogger.getTraceId(context),
                                                    ErrorCode.CRC16_MISMATCH.name(),
                                                    e.getMessage(), packet.getData(), Log.getStackTraceString(e)
                                            )
                                    ));
                                    return;
                                }
                                GalteroLogger.logDebug(context, "READ Application layer PDU: {}", new ArrayList(Arrays.asList(new String[]{HexUtils.bytesToHex(incoming)})), Thread.currentThread().getStackTrace());
                                // The header byte selects the command, and the command code
                                // further qualifies some of them; both are read from the decrypted
                                // bytes, not the raw packet data.
                                byte header = GalteroHiProtocolHandler.getHeaderByte(incoming);
                                byte commandCode = GalteroHiProtocolHandler.getCommandCode(incoming);
                                GalteroLogger.logDebug(context, "Evaluating command: {}", new ArrayList(Arrays.asList(new String[]{HexUtils.byteToHex(header)})), Thread.currentThread().getStackTrace());

                                // header is a signed byte, so literals up to 0x7F compare directly
                                // while values from 0x80 need a (byte) cast: (byte) 0xD0 is -48,
                                // and the bare int 208 could never equal a byte.
                                if (header == 0x31) {
                                    GalteroLogger.setSpanName(context, LogSpanName.AUTHENTICATION_REQUEST_0X31.name());
                                    // Only command code 0xCD is answered here; any other code
                                    // under header 0x31 does nothing and leaves the span open.
                                    // Headers 0x32, 0x51 and 0x56 follow the same rule.
                                    if (commandCode == (byte) 0xCD) {
                                        // The session builds the acknowledgement from the incoming
                                        // PDU; the boolean tells it whether a password is
                                        // configured, not what the password is.
                                        byte[] signature = this.session.buildNextAck(context, incoming, password != null);
                                        try {
                                            // The acknowledgement goes out with the same encrypted
                                            // data-link encoding used for app packets, reusing the
                                            // incoming packet's version and serial.
                                            byte[] payloadMachine = GalteroHiProtocolHandler.encodeDatalinkPduEncrypted(
                                                    context,
                                                    packet.getProtocolVersion(),
                                                    packet.getSerial(),
                                                    signature,
                                                    key
                                            );
                                            // A failed BLE write closes the span as failed.
                                            callback.onComplete(context, BleManager.instance.sendToMachine(context, payloadMachine) ? null
                                                    : new ErrorResponse(GalteroLogger.getTraceId(context), ErrorCode.RAW_BLUETOOTH_ERROR.name(), "", null, null));
                                        } catch (EncryptException e) {
                                            // An encryption failure closes the span as failed
                                            // through the callback, and nothing is written to the
                                            // machine.
                                            callback.onComplete(
                                                    context,
                                                    new ErrorResponse(
                                                            GalteroLogger.getTraceId(context),
                                                            ErrorCode.ENCRYPT_ERROR.name(),
                                                            e.getMessage(), null, Log.getStackTraceString(e)
                                                    )
                                            );
                                        }
                                    }
                                } else if (header == 0x32) {
                                    GalteroLogger.setSpanName(context, LogSpanName.BRIDGE_MODES_SET_0x32.name());
                                    if (commandCode == (byte) 0xCD) {
                                        // Reply handler for the app's answer to this command:
                                        // respondEncrypted encrypts whatever bytes the app
                                        // returns, writes them to the machine and then closes the
                                        // span.
                                        ResponseCallback handler = (c, data, error) ->
                                                respondEncrypted(
                                                        callback,
                                                        context,
                                                        packet,
                                                        c,
                                                        data,
                                                        error
                                                )
                                                        ;
                                        // Read from the incoming PDU before anything is sent, and
                                        // handed to listeners inside the InvalidateResult.
                                        boolean flag = this.session.isFlagSet(incoming);
                                        try {
                                            // An empty request is encrypted and written to the
                                            // machine first, and only then is the event published.
                                            // The write result is not checked, so the event is
                                            // published even when the write fails.
                                            byte[] emptyDataMachine = GalteroHiProtocolHandler.buildEmptyRequest(context);
                                            byte[] payloadMachine = GalteroHiProtocolHandler.encodeDatalinkPduEncrypted(
                                                    context,
                                                    packet.getProtocolVersion(),
                                                    packet.getSerial(),
                                                    emptyDataMachine,
                                                    key
                                            );
                                            BleManager.instance.sendToMachine(context, payloadMachine);
                                            // Listeners receive the serial number, session id,
                                            // flag and reply handler; the packet span closes only
                                            // when a listener invokes that handler.
                                            EventBus.getDefault().post(
                                                    new CodedPayload(
                                                            EventType.EVENT_TYPE_CONNECTED_APP_TO_HI,
                                                            new DeviceCancelRequest(
                                                                    context,
                                                                    getSerialNumber(),
                                                                    getSessionId(),
                                                                    new InvalidateResult(flag),
                                                                    handler
                                                            )
                                                    )
                                            );
                                        } catch (EncryptException e) {
                                            // On encryption failure the span is failed directly
                                            // without the callback, and no event is published.
                                            GalteroLogger.spanFailure(context, new ErrorResponse(
                                                    GalteroLogger.getTraceId(context),
                                                    ErrorCode.ENCRYPT_ERROR.name(),
                                                    e.getMessage(), null, Log.getStackTraceString(e)
                                            ));
                                        }
                                    }
                                } else if (header == 0x51) {
                                    GalteroLogger.setSpanName(context, LogSpanName.SELECTION_REQUEST_START_0x51.name());
                                    if (commandCode == (byte) 0xCD) {
                                        // The session receives the incoming selection request
                                        // along with this handler; whenever the session invokes
                                        // it, handleSelectionRequest sends the resulting selection
                                        // back to the machine and closes the packet span.
                                        ResponseCallback handler =
                                                (c, data, error) ->
                                                        handleSelectionRequest(
                                                                callback,
                                                                context,
                                                                c,
                                                                data,
                                                                error
                                                        );
                                        session.postSelectionRequest(context, incoming, handler);
                                    }
                                } else if (header == 0x52) {
                                    // From 0x52 onwards most commands hand the PDU to the session
                                    // with a forwarding handler that only closes the span with the
                                    // reply's context and error. Unlike 0x31, 0x32, 0x51 and 0x56,
                                    // headers 0x52, 0x54, 0x62, 0x64, 0x72, 0xD0 to 0xD3 and 0x73
                                    // are handled for any command code.
                                    GalteroLogger.setSpanName(context, LogSpanName.SELECTION_REQUEST_NOTIFICATION_0x52.name());
                                    ResponseCallback handler =
                                            (c, data, error) ->
                                                    forwardSelectionNotification(
                                                            callback,
                                                            c,
                                                            data,
                                                            error
                                                    );
                                    this.session.postSelectionDone(context, incoming, handler);
                                } else if (header == 0x54) {
                                    GalteroLogger.setSpanName(context, LogSpanName.RECHARGE_BEGIN_NOTIFICATION_0x54.name());
                                    ResponseCallback handler =
                                            (c, data, error) ->
                                                    forwardRechargeBegin(
                                                            callback,
                                                            c,
                                                            data,
                                                            error
                                                    );
                                    this.session.postRechargeBegin(context, incoming, handler);
                                } else if (header == 0x56) {
                                    GalteroLogger.setSpanName(context, LogSpanName.RECHARGE_COMPLETE_NOTIFICATION_0x56.name());
                                    if (commandCode == (byte) 0xCD) {
                                        ResponseCallback handler =
                                                (c, data, error) ->
                                                        forwardRechargeComplete(
                                                                callback,
                                                                c,
                                                                data,
                                                                error
                                                        );
                                        this.session.postRechargeCompleted(context, incoming, handler);
                                    }
                                } else if (header == 0x62) {
                                    GalteroLogger.setSpanName(context, LogSpanName.EROGATION_NOTIFICATION_0x62.name());
                                    ResponseCallback handler =
                                            (c, data, error) ->
                                                    forwardErogation(
                                                            callback,
                                                            c,
                                                            data,
                                                            error
                                                    );
                                    this.session.postDeliveryStart(context, incoming, handler);
                                } else if (header == 0x64) {
                                    GalteroLogger.setSpanName(context, LogSpanName.CREDIT_NOTIFICATION_0x64.name());
                                    ResponseCallback handler =
                                            (c, data, error) ->
                                                    forwardCredit(
                                                            callback,
                                                            c,
                                                            data,
                                                            error
                                                    );
                                    this.session.postDeliveryCompleted(context, incoming, handler);
                                } else if (header == 0x72) {
                                    GalteroLogger.setSpanName(context, LogSpanName.SALE_COMPLETED_0x72.name());
                                    ResponseCallback handler =
                                            (c, data, error) ->
                                                    forwardSaleCompleted(
                                                            callback,
                                                            c,
                                                            data,
                                                            error
                                                    );
                                    // No PDU bytes go to the session for 0x72, only the span
                                    // context and handler; 0x73 below is handled the same way.
                                    this.session.postSaleCompleted(context, handler);
                                } else if (header == (byte) 0xD0) {
                                    GalteroLogger.setSpanName(context, LogSpanName.TECH_GET_PW_0xD0.name());
                                    ResponseCallback handler =
                                            (c, data, error) ->
                                                    forwardTechGetPassword(
                                                            callback,
                                                            c,
                                                            data,
                                                            error
                                                    );
                                    // Besides the PDU, the session gets the packet's version and
                                    // serial and the configured password, which may be null.
                                    this.session.postGetPassword(context, incoming, packet.getProtocolVersion(), packet.getSerial(), password, handler);
                                } else if (header == (byte) 0xD1) {
                                    GalteroLogger.setSpanName(context, LogSpanName.TECH_AUTH_RESULT_0xD1.name());
                                    ResponseCallback handler =
                                            (c, data, error) ->
                                                    forwardTechAuthResult(
                                                            callback,
                                                            c,
                                                            data,
                                                            error
                                                    );
                                    // Like 0xD0, the session also gets the packet's version and
                                    // serial along with the PDU.
                                    this.session.postTechnicianAuth(context, incoming, packet.getProtocolVersion(), packet.getSerial(), handler);
                                } else if (header == (byte) 0xD2) {
                                    GalteroLogger.setSpanName(context, LogSpanName.TECH_SET_PROGRESS_BAR_0xD2.name());
                                    ResponseCallback handler =
                                            (c, data, error) ->
                                                    forwardTechSetProgressBar(
                                                            callback,
                                                            c,
                                                            data,
                                                            error
                                                    );
                                    this.session.postTechnicianProgress(context, incoming, handler);
                                } else if (header == (byte) 0xD3) {
                                    GalteroLogger.setSpanName(context, LogSpanName.TECH_SET_MESSAGE_0xD3.name());
                                    ResponseCallback handler =
                                            (c, data, error) ->
                                                    forwardTechSetMessage(
                                                            callback,
                                                            c,
                                                            data,
                                                            error
                                                    );
                                    this.session.postTechnicianMessage(context, incoming, handler);
                                } else if (header == (byte) 0xF4 && commandCode == (byte) 0xCD) {
                                    GalteroLogger.setSpanName(context, LogSpanName.BONUS_SALE_TRANSACTION_0xF4.name());
                                    ResponseCallback handler =
                                            (c, data, error) ->
                                                    forwardBonusSale(
                                                            callback,
                                                            c,
                                                            data,
                                                            error
                                                    );
                                    this.session.postSaleTransaction(context, incoming, handler);
                                } else if (header == (byte) 0xF5 && commandCode == (byte) 0xCD) {
                                    GalteroLogger.setSpanName(context, LogSpanName.BONUS_RECHARGE_TRANSACTION_0xF5.name());
                                    ResponseCallback handler =
                                            (c, data, error) ->
                                                    forwardBonusRecharge(
                                                            callback,
                                                            c,
                                                            data,
                                                            error
                                                    );
                                    this.session.postRechargeTransaction(context, incoming, handler);
                                } else if (header == 0x73) {
                                    GalteroLogger.setSpanName(context, LogSpanName.INVALID_PLANOGRAM_0x73.name());
                                    ResponseCallback handler =
                                            (c, data, error) ->
                                                    forwardPlanogramInvalid(callback, c, data, error);
                                    this.session.postPlanogramInvalidate(context, handler);
                                } else {
                                    // The span name shows the header through byteToHex, while the
                                    // message formats the byte with %s as signed decimal: a header
                                    // of 0x90 gives the message "Unknown command: -112".
                                    GalteroLogger.setSpanName(context, LogSpanName.UNKNOWN_COMMAND_.name() + HexUtils.byteToHex(header));
                                    String message =
                                            String.format("Unknown command: %s", header);
                                    // Unknown commands close the span as failed through the
                                    // callback; the error carries the packet's raw data, not the
                                    // decrypted incoming bytes.
                                    callback.onComplete(
                                            context,
                                            new ErrorResponse(
                                                    GalteroLogger.getTraceId(context),
                                                    ErrorCode.UNKNOWN_COMMAND.toString(),
                                                    message, packet.getData(), null
                                            )
                                    );
                                }
                            }
                            break;
                        // Server-role destinations check the role's version range, require a
                        // DATA_LINK_LAYER PDU, then publish the raw data to the role's listener
                        // with a relay callback that writes the reply to the machine. With a range
                        // of 1 to 3, for example, a version 4 packet is rejected and its message
                        // lists min 1 and max 3.
                        case TRANSAZIONI:
                            GalteroLogger.setSpanName(context, LogSpanName.TRANSAZIONI.name());
                            if (packet.getProtocolVersion() < this.getTransazioniMinVersion() || packet.getProtocolVersion() > this.getTransazioniMaxVersion()) {
                                String message = String.format("Protocol mismatch for %s: found: %s, expecting min: %s max: %s", packet.getDestination(), packet.getProtocolVersion(), this.getTransazioniMinVersion(), this.getTransazioniMaxVersion());
                                // Version and PDU-type rejections on this path only publish the
                                // error; the callback is not invoked, so the packet span stays
                                // open.
                                EventBus.getDefault().post(new CodedPayload(
                                        EventType.EVENT_TYPE_BLE_PROTOCOL_ERROR,
                                        new ErrorReport(context, this.getSerialNumber(), this.getSessionId(), new ErrorResponse(
                                                GalteroLogger.getTraceId(context),
                                                ErrorCode.PROTOCOL_MISMATCH.toString(),
                                                message, packet.getData(), null
                                        ))
                                ));
                            } else {
                                // No decryption on this path; the data is forwarded exactly as it
                                // arrived.
                                byte[] payload = packet.getData();
                                if (!packet.getPduType().equals("DATA_LINK_LAYER")) {
                                    EventBus.getDefault().post(new CodedPayload(
                                            EventType.EVENT_TYPE_BLE_PROTOCOL_ERROR,
                                            new ErrorReport(
                                                    context,
                                                    this.getSerialNumber(),
                                                    this.getSessionId(),
                                                    new ErrorResponse(
                                                            GalteroLogger.getTraceId(context),
                                                            ErrorCode.PROTOCOL_PACKET_WRONG_TYPE.toString(),
                                                            String.format("**BLE PACKET TYPE NOT HANDLED --> %s", packet.getPduType()), packet.getData(), null
                                                    )
                                            )

                                    ));
                                } else {
                                    // The relay gets the packet span as its first context and the
                                    // reply's context as its second, so frame encoding logs under
                                    // the packet span while the write and the span completion use
                                    // the reply's context.
                                    EventBus.getDefault().post(new CodedPayload(
                                            EventType.EVENT_TYPE_BLE_TRANSACTION_SERVER_REQUEST,
                                            new DeviceQueryRequest(
                                                    context,
                                                    this.getSerialNumber(),
                                                    this.getSessionId(),
                                                    new SpeakerDataRequest(DeviceRole.HI, DeviceRole.TRANSAZIONI, payload),
                                                    (c, data, error) ->
                                                            relayTransazioni(
                                                                    callback,
                                                                    context,
                                                                    c,
                                                                    data,
                                                                    error
                                                            )
                                            )
                                    ));
                                }
                            }
                            break;
                        // Same flow as TRANSAZIONI, with the gestori version range, the gestori
                        // request event type and a SpeakerDataReply wrapper around the data.
                        case GESTORI:
                            GalteroLogger.setSpanName(context, LogSpanName.GESTORI.name());
                            if (packet.getProtocolVersion() < this.getGestoriMinVersion() || packet.getProtocolVersion() > this.getGestoriMaxVersion()) {
                                String message = String.format("Protocol mismatch for %s: found: %s, expecting min: %s max: %s", packet.getDestination(), packet.getProtocolVersion(), this.getGestoriMinVersion(), this.getGestoriMaxVersion());
                                EventBus.getDefault().post(new CodedPayload(
                                        EventType.EVENT_TYPE_BLE_PROTOCOL_ERROR,
                                        new ErrorReport(
                                                context,
                                                this.getSerialNumber(),
                                                this.getSessionId(),
                                                new ErrorResponse(
                                                        GalteroLogger.getTraceId(context),
                                                        ErrorCode.PROTOCOL_MISMATCH.toString(),
                                                        message, packet.getData(), null
                                                )
                                        )
                                ));
                            } else {
                                if (!packet.getPduType().equals("DATA_LINK_LAYER")) {
                                    EventBus.getDefault().post(new CodedPayload(
                                            EventType.EVENT_TYPE_BLE_PROTOCOL_ERROR,
                                            new ErrorReport(
                                                    context,
                                                    this.getSerialNumber(),
                                                    this.getSessionId(),
                                                    new ErrorResponse(
                                                            GalteroLogger.getTraceId(context),
                                                            ErrorCode.PROTOCOL_PACKET_WRONG_TYPE.toString(),
                                                            String.format("**BLE PACKET TYPE NOT HANDLED --> %s", packet.getPduType()), packet.getData(), null
                                                    )
                                            )
                                    ));
                                } else {
                                    EventBus.getDefault().post(new CodedPayload(
                                            EventType.EVENT_TYPE_BLE_GESTORI_SERVER_REQUEST,
                                            new DeviceDataRequest(
                                                    context,
                                                    this.getSerialNumber(),
                                                    this.getSessionId(),
                                                    new SpeakerDataReply(
                                                            DeviceRole.HI,
                                                            DeviceRole.GESTORI,
                                                            packet.getData()
                                                    ),
                                                    (c, data, error) ->
                                                            relayGestori(
                                                                    callback,
                                                                    context,
                                                                    c,
                                                                    data,
                                                                    error
                                                            )
                                            ))
                                    );
                                }
                            }
                            break;
                        // Same flow again, with the newis version range, the newis request event
                        // type and a SpeakerDataNotice wrapper around the data.
                        case NEWIS:
                            GalteroLogger.setSpanName(context, LogSpanName.NEWIS.name());
                            if (packet.getProtocolVersion() < this.getNewisMinVersion() || packet.getProtocolVersion() > this.getNewisMaxVersion()) {
                                String message = String.format("Protocol mismatch for %s: found: %s, expecting min: %s max: %s", packet.getDestination(), packet.getProtocolVersion(), this.getNewisMinVersion(), this.getNewisMaxVersion());
                                EventBus.getDefault().post(new CodedPayload(
                                        EventType.EVENT_TYPE_BLE_PROTOCOL_ERROR,
                                        new ErrorReport(
                                                context,
                                                this.getSerialNumber(),
                                                this.getSessionId(),
                                                new ErrorResponse(
                                                        GalteroLogger.getTraceId(context),
                                                        ErrorCode.PROTOCOL_MISMATCH.toString(),
                                                        message, packet.getData(), null
                                                )
                                        )
                                ));
                            } else {
                                if (!packet.getPduType().equals("DATA_LINK_LAYER")) {
                                    EventBus.getDefault().post(new CodedPayload(
                                            EventType.EVENT_TYPE_BLE_PROTOCOL_ERROR,
                                            new ErrorReport(
                                                    context,
                                                    this.getSerialNumber(),
                                                    this.getSessionId(),
                                                    new ErrorResponse(
                                                            GalteroLogger.getTraceId(context),
                                                            ErrorCode.PROTOCOL_PACKET_WRONG_TYPE.toString(),
                                                            String.format("**BLE PACKET TYPE NOT HANDLED --> %s", packet.getPduType()), packet.getData(), null
                                                    )
                                            )
                                    ));
                                } else {
                                    EventBus.getDefault().post(new CodedPayload(
                                            EventType.EVENT_TYPE_BLE_NEWIS_SERVER_REQUEST,
                                            new DeviceStatusRequest(
                                                    context,
                                                    this.getSerialNumber(),
                                                    this.getSessionId(),
                                                    new SpeakerDataNotice(
                                                            DeviceRole.HI,
                                                            DeviceRole.NEWIS,
                                                            packet.getData()
                                                    ),
                                                    (c, data, error) ->
                                                            relayNewis(
                                                                    callback,
                                                                    context,
                                                                    c,
                                                                    data,
                                                                    error
                                                            )
                                            ))
                                    );
                                }
                            }
                    }
                    // A destination other than APP and the three server roles matches no inner
                    // case and ends here with no event published and no callback invoked.
                    break;
                }
                // Any sender outside APP, the three server roles and HI is reported as
                // UNKNOWN_SPEAKER without the packet data; the span is not closed on this path.
                default:
                    String onError = String.format("UNKNOWN speaker: %s", packet.getSource());
                    EventBus.getDefault().post(new CodedPayload(
                            EventType.EVENT_TYPE_BLE_PROTOCOL_ERROR,
                            new ErrorReport(
                                    context,
                                    this.getSerialNumber(),
                                    this.getSessionId(),
                                    new ErrorResponse(
                                            GalteroLogger.getTraceId(context),
                                            ErrorCode.UNKNOWN_SPEAKER.toString(),
                                            onError, null, null
                                    )
                            )

                    ));
            }
        });
    }

    /**
     * Removes and dispatches only the head of the list; on an empty list it logs and returns. The
     * monitor keeps a concurrent enqueue or clear from slipping in between the empty check and the
     * removal, but the actual handling happens later on the main thread, outside the lock.
     */
    public final synchronized void dispatchNext() {
        if (this.queue.isEmpty()) {
            GalteroLogger.logDebug(this.span, "Nothing to fetch", null, Thread.currentThread().getStackTrace());
            return;
        }
        // Taking index 0 keeps arrival order, so packets reach dispatch first in, first out.
        DataPacket next = this.queue.remove(0);
        GalteroLogger.logDebug(this.span, "Execute task {}", new ArrayList(Arrays.asList(new DataPacket[]{next})), Thread.currentThread().getStackTrace());
        dispatch(next);
    }

    /**
     * Relays a transazioni server reply to the machine. A server error closes the span with the
     * reply's context and that error, and nothing is sent. Otherwise the reply is parsed as a
     * SendToMachineEvent, its data-link bytes get physical framing and are written to the machine.
     * The write result is not checked, and since err is null at that point the span closes as a
     * success. A parse failure propagates as an exception before the callback runs.
     */
    private Unit relayTransazioni(
            ResultCallback callback,
            GalteroLoggerContext machineCmdSource,
            GalteroLoggerContext session,
            Object data,
            ErrorResponse err
    ) throws Exception {
        if (err != null) {
            callback.onComplete(session, err);
            return null;
        }
        SendToMachineEvent event = SendToMachineEvent.Factory.parse(data);
        byte[] frame = GalteroHiProtocolHandler.encodePhysicalFrame(machineCmdSource, event.getDataLink());
        BleManager.instance.sendToMachine(session, frame);
        callback.onComplete(session, err);
        return null;
    }

    /**
     * Same steps as relayTransazioni, applied to a newis server reply: an error closes the span,
     * otherwise the parsed data-link bytes are framed and written and the span closes as a
     * success.
     */
    private Unit relayNewis(
            ResultCallback callback,
            GalteroLoggerContext machineCmdSource,
            GalteroLoggerContext session,
            Object data,
            ErrorResponse err
    ) throws Exception {
        if (err != null) {
            callback.onComplete(session, err);
            return null;
        }
        SendToMachineEvent event = SendToMachineEvent.Factory.parse(data);
        byte[] frame = GalteroHiProtocolHandler.encodePhysicalFrame(machineCmdSource, event.getDataLink());
        BleManager.instance.sendToMachine(session, frame);
        callback.onComplete(session, err);
        return null;
    }

    /**
     * Same steps as relayTransazioni, applied to a gestori server reply.
     */
    private Unit relayGestori(
            ResultCallback callback,
            GalteroLoggerContext machineCmdSource,
            GalteroLoggerContext session,
            Object data,
            ErrorResponse err
    ) throws Exception {
        if (err != null) {
            callback.onComplete(session, err);
            return null;
        }
        SendToMachineEvent event = SendToMachineEvent.Factory.parse(data);
        byte[] frame = GalteroHiProtocolHandler.encodePhysicalFrame(machineCmdSource, event.getDataLink());
        BleManager.instance.sendToMachine(session, frame);
        callback.onComplete(session, err);
        return null;
    }

    /**
     * Forwarding handler for 0x73: the session's result value is ignored and the span is closed
     * with the session's context and error, which means success when err is null and failure
     * otherwise.
     */
    private Unit forwardPlanogramInvalid(
            ResultCallback callback,
            GalteroLoggerContext causation,
            Object voidResult,
            ErrorResponse err
    ) {
        callback.onComplete(causation, err);
        return null;
    }

    /**
     * Same forwarding as forwardPlanogramInvalid, used for the 0xF5 command with code 0xCD.
     */
    private Unit forwardBonusRecharge(
            ResultCallback callback,
            GalteroLoggerContext causation,
            Object voidResult,
            ErrorResponse err
    ) {
        callback.onComplete(causation, err);
        return null;
    }

    /**
     * Same forwarding, used for the 0xF4 command with code 0xCD; the result value is ignored.
     */
    private Unit forwardBonusSale(
            ResultCallback callback,
            GalteroLoggerContext causation,
            Object voidResult,
            ErrorResponse err
    ) {
        callback.onComplete(causation, err);
        return null;
    }

    /**
     * Same forwarding, used for the 0xD3 command.
     */
    private Unit forwardTechSetMessage(
            ResultCallback callback,
            GalteroLoggerContext causation,
            Object voidResult,
            ErrorResponse err
    ) {
        callback.onComplete(causation, err);
        return null;
    }

    /**
     * Same forwarding, used for the 0xD2 command.
     */
    private Unit forwardTechSetProgressBar(
            ResultCallback callback,
            GalteroLoggerContext causation,
            Object voidResult,
            ErrorResponse err
    ) {
        callback.onComplete(causation, err);
        return null;
    }

    /**
     * Same forwarding, used for the 0xD1 command.
     */
    private Unit forwardTechAuthResult(
            ResultCallback callback,
            GalteroLoggerContext causation,
            Object voidResult,
            ErrorResponse err
    ) {
        callback.onComplete(causation, err);
        return null;
    }

    /**
     * Same forwarding, used for the 0xD0 command; the password value the session hands back is not
     * read here, only its error decides how the span closes.
     */
    private Unit forwardTechGetPassword(
            ResultCallback callback,
            GalteroLoggerContext causation,
            Object passwordObj,
            ErrorResponse err
    ) {
        callback.onComplete(causation, err);
        return null;
    }

    /**
     * Same forwarding, used for the 0x72 command.
     */
    private Unit forwardSaleCompleted(
            ResultCallback callback,
            GalteroLoggerContext causation,
            Object s,
            ErrorResponse err
    ) {
        callback.onComplete(causation, err);
        return null;
    }

    /**
     * Same forwarding, used for the 0x64 command.
     */
    private Unit forwardCredit(
            ResultCallback callback,
            GalteroLoggerContext causation,
            Object s,
            ErrorResponse err
    ) {
        callback.onComplete(causation, err);
        return null;
    }

    /**
     * Same forwarding, used for the 0x62 command.
     */
    private Unit forwardErogation(
            ResultCallback callback,
            GalteroLoggerContext causation,
            Object s,
            ErrorResponse err
    ) {
        callback.onComplete(causation, err);
        return null;
    }

    /**
     * Same forwarding, used for the 0x56 command with code 0xCD.
     */
    private Unit forwardRechargeComplete(
            ResultCallback callback,
            GalteroLoggerContext causation,
            Object s,
            ErrorResponse err
    ) {
        callback.onComplete(causation, err);
        return null;
    }

    /**
     * Same forwarding, used for the 0x54 command.
     */
    private Unit forwardRechargeBegin(
            ResultCallback callback,
            GalteroLoggerContext causation,
            Object s,
            ErrorResponse err
    ) {
        callback.onComplete(causation, err);
        return null;
    }

    /**
     * Same forwarding, used for the 0x52 command.
     */
    private Unit forwardSelectionNotification(
            ResultCallback callback,
            GalteroLoggerContext causation,
            Object s,
            ErrorResponse err
    ) {
        callback.onComplete(causation, err);
        return null;
    }

    /**
     * Completes a 0x32 exchange. An error from the listener closes the span with it. Otherwise,
     * any reply bytes are encrypted with the original packet's version and serial and written to
     * the machine, and the span closes as a success. An encryption failure closes it as failed
     * with ENCRYPT_ERROR.
     */
    private Unit respondEncrypted(
            ResultCallback callback,
            GalteroLoggerContext causation,
            DataPacket packet,
            GalteroLoggerContext c,
            Object data,
            ErrorResponse error
    ) {
        if (error != null) {
            callback.onComplete(c, error);
            return null;
        }
        try {
            // A null reply means there is nothing to send; the span still closes as a success.
            if (data != null) {
                // The cast requires the listener's reply to be a byte array.
                byte[] payload = (byte[]) data;
                // Encoding logs under the packet span (causation), while the write and the
                // completion use the reply's context.
                byte[] payloadMachine = GalteroHiProtocolHandler.encodeDatalinkPduEncrypted(
                        causation,
                        packet.getProtocolVersion(),
                        packet.getSerial(),
                        payload,
                        key
                );
                // The write result is not checked; the span closes as a success whether or not the
                // write went out.
                BleManager.instance.sendToMachine(c, payloadMachine);
            }
            // error is always null at this point, so this reports success.
            callback.onComplete(
                    c,
                    error
            );
        } catch (EncryptException e) {
            // The error carries the trace id of the packet span and the original packet data, not
            // the reply bytes.
            callback.onComplete(
                    c,
                    new ErrorResponse(
                            GalteroLogger.getTraceId(causation),
                            ErrorCode.ENCRYPT_ERROR.name(),
                            e.getMessage(), packet.getData(), Log.getStackTraceString(e)
                    )
            );
        }
        return null;
    }

    /**
     * Completes a 0x51 exchange. A null selection closes the packet span as a success with nothing
     * sent. Otherwise the reply is parsed as a SendSelectionEvent, and the event and its
     * preselections are sent through the handler singleton with the session key. Every completion
     * uses the packet span (causation), not the context the session passes in.
     */
    private Unit handleSelectionRequest(
            ResultCallback callback,
            GalteroLoggerContext causation,
            GalteroLoggerContext context, Object s, ErrorResponse err
    ) throws Exception {
        if (s == null) {
            callback.onComplete(
                    causation,
                    null
            );
            return null;
        }
        // A parse failure propagates as an exception out of this handler, and the callback is not
        // invoked.
        SendSelectionEvent event =
                SendSelectionEvent.Factory.parse(s);
        List<PreselectionItem> items = event.getPreselections();
        try {
            // Uses the static handler instance rather than the session field; getInstance can
            // throw GalteroHiProtocolHandlerNotInit, which is caught below and turned into an
            // error completion.
            GalteroHiProtocolHandler.getInstance().sendSelection(
                    causation,
                    event,
                    items,
                    getKey()
            );
            callback.onComplete(
                    causation,
                    null
            );
        } catch (GalteroHiProtocolHandlerNotInit e) {
            // Same localized-message fallback as in the decrypt failure path of dispatch.
            String error = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.getMessage();
            callback.onComplete(
                    causation,
                    new ErrorResponse(
                            GalteroLogger.getTraceId(causation),
                            ErrorCode.HIPROTOCOL_HANDLER_NOT_INIT.name(),
                            error, null, Log.getStackTraceString(e)
                    )
            );
        }
        return null;
    }

    /**
     * Closes the queue span as a success and drops any pending packets. Work already posted to the
     * main looper is not cancelled: it still runs and opens child spans under the closed queue
     * span.
     */
    public synchronized void clear() {
        GalteroLogger.spanSuccess(this.span);
        this.queue.clear();
    }

    public GalteroLoggerContext getSpan() {
        return span;
    }

    /**
     * Used both for the serial check in dispatch and in every ErrorReport and request event.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    public int getNewisMinVersion() {
        return newisMinVersion;
    }

    public int getNewisMaxVersion() {
        return newisMaxVersion;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Read by handleSelectionRequest to pass the session key to sendSelection; may be null, in
     * which case incoming machine data is not decrypted.
     */
    public SecretKey getKey() {
        return key;
    }

    public String getPassword() {
        return password;
    }

    public GalteroHiProtocolHandler getSession() {
        return session;
    }

    public int getTransazioniMinVersion() {
        return transazioniMinVersion;
    }

    public int getTransazioniMaxVersion() {
        return transazioniMaxVersion;
    }

    public int getGestoriMinVersion() {
        return gestoriMinVersion;
    }

    public int getGestoriMaxVersion() {
        return gestoriMaxVersion;
    }
}
