/*
 * Builds and parses the byte frames exchanged over BLE with the HI device, and turns decoded
 * application messages into EventBus events. Outgoing data passes through four layers: an
 * application PDU (routing, command, flag, body, CRC16), optional AES/CBC encryption with the IV
 * appended, a data-link header with an XOR checksum, and physical framing with start/end markers
 * and escape pairs. Incoming bytes reverse this in decodeStream, which unescapes into frameBuffer,
 * hands complete frames to parseDataLinkFrame and forwards the result to BleManager as a
 * DataPacket. The post* methods read fields from a received application message and post a
 * CodedPayload for the UI or the bridge. The static instance set by init() holds the seq counter
 * and frameBuffer that decodeStream mutates, and buildVersionRangesFrame resets seq through that
 * instance, so init() must run before either.
 */
package ble.protocol;

import android.util.Log;

import com.almevik.galtero_bridge.bluetooth_interface.models.GalteroHiProtocolHandlerNotInit;
import com.almevik.galtero_bridge.bluetooth_interface.models.CrcMismatchException;
import com.almevik.galtero_bridge.bluetooth_interface.models.DecryptException;
import com.almevik.galtero_bridge.bluetooth_interface.models.EncryptException;
import com.almevik.galtero_bridge.galtero_logger.GalteroLogger;
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import app.bridge.LogSpanName;
import app.bridge.ResponseCallback;

import app.ble.BleManager;

import bridge.events.CreditNotice;
import bridge.events.CreditResult;
import bridge.events.CreditUpdate;
import bridge.events.DataPacket;
import bridge.events.DeviceRole;
import bridge.events.DiscountResult;
import bridge.events.ErrorCode;
import bridge.events.FractionResult;
import bridge.events.MessageInfo;
import bridge.events.OperationTypeResult;
import bridge.events.Payload;
import bridge.events.PreselectionItem;
import bridge.events.ProgressState;
import bridge.events.RechargeResult;
import bridge.events.SaleType;
import bridge.events.SendSelectionEvent;
import bridge.events.StatusCreditReply;
import bridge.events.StatusCreditResult;
import bridge.events.SuccessResult;
import bridge.events.TransactionType;

import galtero.logging.CodedPayload;
import galtero.logging.DeviceCheckRequest;
import galtero.logging.DeviceConfigRequest;
import galtero.logging.DeviceEventRequest;
import galtero.logging.DeviceInfoRequest;
import galtero.logging.DeviceLogRequest;
import galtero.logging.DevicePaymentRequest;
import galtero.logging.DeviceResetRequest;
import galtero.logging.DeviceSettingsRequest;
import galtero.logging.DeviceSyncRequest;
import galtero.logging.DeviceTestRequest;
import galtero.logging.DeviceUpdateRequest;
import galtero.logging.PollRequest;
import galtero.logging.ReleaseRequest;
import galtero.logging.SessionCallbackRequest;
import bridge.events.DoneResult;
import galtero.logging.ErrorReport;
import galtero.logging.ErrorResponse;
import galtero.logging.EventType;

import util.ByteConverter;
import util.ByteUtils;
import util.HexUtils;

import org.greenrobot.eventbus.EventBus;
import padding.CipherPadding;

public class GalteroHiProtocolHandler {
    /**
     * Unescaped bytes of the frame now being received. decodeStream replaces it at every start
     * marker and never clears it at an end marker. Because it outlives a single decodeStream call,
     * a frame split across two BLE notifications is joined here. It is null until the first start
     * marker arrives.
     */
    public List<Byte> frameBuffer = null;

    /**
     * Set only by init(). buildVersionRangesFrame dereferences it directly, so calling that method
     * before init() throws a NullPointerException.
     */
    public static GalteroHiProtocolHandler instance;
    public final String sessionId;
    public final String terminalId;
    public final GalteroLoggerContext loggerContext;
    /**
     * Counts start markers seen by decodeStream across all calls. Each decoded DataPacket and
     * packet log span carries it. buildVersionRangesFrame resets it to 0.
     */
    public int seq;

    public GalteroHiProtocolHandler(GalteroLoggerContext context, String terminalId, String sessionId) {
        loggerContext = context;
        this.terminalId = terminalId;
        this.sessionId = sessionId;
    }

    /**
     * Returns the object stored by the last init() call. Before any init() it throws
     * GalteroHiProtocolHandlerNotInit rather than returning null.
     */
    public static GalteroHiProtocolHandler getInstance() throws GalteroHiProtocolHandlerNotInit {
        if (instance != null) {
            return instance;
        }
        throw new GalteroHiProtocolHandlerNotInit("You have to call init() before.");
    }

    /**
     * Replaces any earlier instance, so frameBuffer and seq start fresh, and half-received frame
     * data held by the previous object is dropped.
     */
    public static GalteroHiProtocolHandler init(GalteroLoggerContext context, String terminalId, String sessionId) {
        System.out.println("GalteroHiProtocolHandler sessionId " + sessionId);
        instance = new GalteroHiProtocolHandler(context, terminalId, sessionId);
        return instance;
    }

    /**
     * Expects the layout produced by encrypt: ciphertext followed by a 16-byte IV, where the
     * plaintext is payload, then a 2-byte CRC16, then padding. It returns payload plus CRC only
     * when the CRC recomputed over the payload matches. A ciphertext length that is not a multiple
     * of 16 makes doFinal throw, which surfaces as DecryptException.
     */
    public static byte[] decrypt(SecretKey secretKey, byte[] encrypted) {
        try {
            try {
                // The IV is read from the last 16 bytes. An input shorter than 16 bytes fails here
                // and is wrapped as DecryptException.
                IvParameterSpec ivSpec = new IvParameterSpec(encrypted, encrypted.length - 16, 16);
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
                byte[] decryptedData = cipher.doFinal(encrypted, 0, encrypted.length - 16);
                int paddingCount = new CipherPadding().countPadding(decryptedData);
                // Subtracts 16 IV bytes, 2 CRC bytes and the padding count. Example: 48 input
                // bytes decrypt to 32 plaintext bytes; with 5 padding bytes, length is 48 - 18 - 5
                // = 25, so the payload is bytes 0..24 and the CRC is bytes 25..26.
                int length = encrypted.length - 18 - paddingCount;
                byte[] decryptedPayload = ByteUtils.subArray(decryptedData, 0, length);
                byte[] actualCrc = ByteUtils.subArray(decryptedData, length, length + 2);
                byte[] expectedCrc = computeCrc16(decryptedPayload);
                if (Arrays.equals(actualCrc, expectedCrc)) {
                    // The CRC is kept on the result, so callers receive the same shape that
                    // encodeApplicationPduWithFlag builds and can apply extractPayload to it.
                    return ByteUtils.concat(decryptedPayload, actualCrc);
                }
                throw new CrcMismatchException(String.format("CRC16 mismatch found: %s expected: %s", HexUtils.bytesToHex(actualCrc), HexUtils.bytesToHex(expectedCrc)));
            } catch (CrcMismatchException e) {
                throw e;
            } catch (Exception e) {
                throw new DecryptException(e);
            }
        } catch (Throwable thrown) {
            // rethrows the exceptions above without declaring them
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Pads the input up to a 16-byte boundary, encrypts it with AES/CBC without cipher padding,
     * and appends the IV. Callers pass an application PDU that already ends with its CRC16, which
     * is the layout decrypt checks.
     */
    public static byte[] encrypt(SecretKey secretKey, byte[] plain) throws EncryptException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // paddingLength actually holds the remainder, and length holds the number of bytes
            // added. Example: 21 bytes give 21 % 16 = 5, so 11 bytes are added to reach 32. An
            // aligned 32-byte input gets a full 16-byte block, giving 48, so at least one padding
            // byte is always present.
            int paddingLength = plain.length % 16;
            int length = 16 - paddingLength;
            if (paddingLength == 0) {
                length = 16;
            }
            byte[] dataWithPadding = ByteUtils.concat(plain, new byte[length]);
            // No IV is passed to init, so the JCE provider generates a random one for CBC
            // encryption. It is read back here so it can be shipped with the ciphertext.
            IvParameterSpec ivSpec = cipher.getParameters().getParameterSpec(IvParameterSpec.class);
            // Is handed the unpadded length so CipherPadding can fill the bytes added after it.
            // decrypt relies on CipherPadding.countPadding to measure them again.
            new CipherPadding().pad(dataWithPadding, plain.length);
            try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                // Output is ciphertext followed by the 16-byte IV. Example: 21 plain bytes become
                // 32 + 16 = 48 bytes.
                byte[] encryptedData = cipher.doFinal(dataWithPadding);
                output.write(encryptedData);
                output.write(ivSpec.getIV());
                return output.toByteArray();
            }
        } catch (Exception e) {
            throw new EncryptException(e);
        }
    }

    /**
     * Starts from 0xFFFF and XORs in each byte. It then runs eight rounds of a right shift,
     * masking to 15 bits and conditionally XORing 40961 (0xA001). An empty array returns {0xFF,
     * 0xFF}.
     */
    public static byte[] computeCrc16(byte[] data) {
        int crc = 65535;
        for (byte b : data) {
            crc ^= b & 255;
            for (int i = 0; i < 8; i++) {
                int crc2 = crc >>> 1;
                // The bit tested is the low bit of the value after the shift, not before it, and
                // that choice decides when 40961 is XORed in. Both ends share this routine, so it
                // must stay unchanged for frames to verify.
                boolean isSignificantBit = (crc2 & 1) == 1;
                crc2 &= 32767;
                if (isSignificantBit) {
                    crc2 ^= 40961;
                }
                crc = crc2;
            }
        }
        // High byte first, so a CRC of 0x1234 is emitted as {0x12, 0x34}.
        return new byte[]{(byte) ((crc & 0xff00) >> 8), (byte) (crc & 255)};
    }

    /**
     * Drops the 3 leading bytes (routing, command and flag in the layout of
     * encodeApplicationPduWithFlag) and the 2 trailing CRC bytes. Example: an 8-byte message
     * yields its bytes 3..5; a 5-byte message yields an empty body.
     */
    public static byte[] extractPayload(byte[] message) {
        return ByteUtils.subArray(message, 3, message.length - 2);
    }

    /**
     * High nibble first; the & 15 mask discards sign extension. Example: 0xCA (-54) gives {12,
     * 10}.
     */
    public static byte[] splitNibbles(byte value) {
        return new byte[]{(byte) ((value >> 4) & 15), (byte) (value & 15)};
    }

    /**
     * Returns the byte at index 2. In the layout built by encodeApplicationPduWithFlag, that is
     * the flag position.
     */
    public static byte getCommandCode(byte[] message) {
        return ByteUtils.subArray(message, 2, 3)[0];
    }

    /**
     * The low nibble is not masked, so callers pass values 0..15 for both arguments. Example: (12,
     * 10) gives 0xCA, which is -54.
     */
    public static byte packNibbles(byte high, byte low) {
        return (byte) ((high << 4) | low);
    }

    public static byte getHeaderByte(byte[] message) {
        return ByteUtils.subArray(message, 1, 2)[0];
    }

    /**
     * With a null key the PDU is framed unencrypted. The length field written by encodeDatalinkPdu
     * therefore counts the ciphertext plus IV when a key is given.
     */
    public static byte[] encodeDatalinkPduEncrypted(GalteroLoggerContext context, int channel, byte[] address, byte[] pdu, SecretKey secretKey) throws EncryptException {
        GalteroLogger.logDebug(context, "WRITE Datalink layer PDU", new ArrayList(Arrays.asList(pdu)), Thread.currentThread().getStackTrace());
        if (secretKey != null) {
            pdu = encrypt(secretKey, pdu);
        }
        return encodeDatalinkPdu(context, channel, address, pdu);
    }

    /**
     * Writes routing byte, channel byte, address, 2 length bytes and an XOR checksum over those
     * header bytes, then the PDU, and passes everything to encodePhysicalFrame.
     */
    public static byte[] encodeDatalinkPdu(GalteroLoggerContext galteroLoggerContext, int channel, byte[] address, byte[] pdu) {
        GalteroLogger.logDebug(galteroLoggerContext, "WRITE Datalink layer PDU", new ArrayList(Arrays.asList(pdu)), Thread.currentThread().getStackTrace());
        byte[] lengthBytes = ByteUtils.intToTwoBytes(pdu.length);
        byte channelByte = ByteConverter.toByte(channel);
        // The routing byte is APP to HI (0xAC) for every frame built here, whatever the channel or
        // address.
        byte routingByte = routingByte(DeviceRole.APP, DeviceRole.HI);
        byte[] header = ByteUtils.concat(address, lengthBytes);
        byte[] dataLinkLayerData = ByteUtils.concat(new byte[]{routingByte, channelByte}, header);
        // The checksum covers only the header bytes; the PDU is appended after it and is not
        // included.
        byte xorChecksum = computeXorChecksum(dataLinkLayerData);
        dataLinkLayerData = ByteUtils.concat(dataLinkLayerData, new byte[]{xorChecksum});
        dataLinkLayerData = ByteUtils.concat(dataLinkLayerData, pdu);
        return encodePhysicalFrame(galteroLoggerContext, dataLinkLayerData);
    }

    /**
     * XOR of all bytes; an empty array gives 0. Example: {0xCA, 0x01} gives 0xCB.
     */
    public static byte computeXorChecksum(byte[] data) {
        byte result = 0;
        for (byte b : data) {
            result = (byte) (result ^ b);
        }
        return result;
    }

    /**
     * Wraps a data-link frame with start marker -126 (0x82) and end marker -125 (0x83). Inside the
     * frame, each of 0x82, 0x83 and 0x84 becomes 0x84 followed by 0x85, 0x86 or 0x87, so markers
     * never appear inside a frame. An empty input produces an empty array with no markers, because
     * the markers are added inside the loop. Example: {0x01, 0x83} becomes {0x82, 0x01, 0x84,
     * 0x86, 0x83}.
     */
    public static byte[] encodePhysicalFrame(GalteroLoggerContext parentContext, byte[] input) {
        GalteroLoggerContext context = GalteroLogger.newSpan(parentContext, LogSpanName.ENCODE.name(), null, GalteroLogger.getSeqId(parentContext), Thread.currentThread().getStackTrace());
        GalteroLogger.logDebug(context, "WRITE Physical layer PDU", new ArrayList(Arrays.asList(input)), Thread.currentThread().getStackTrace());
        ArrayList<Byte> escaped = new ArrayList<>();
        for (int i = 0; i < input.length; i++) {
            byte value = input[i];
            // The start marker is emitted while handling index 0, before that byte is escaped.
            if (i == 0) {
                escaped.add((byte) -126);
            }
            switch (value) {
                case -126:
                    escaped.add((byte) -124);
                    escaped.add((byte) -123);
                    break;
                case -125:
                    escaped.add((byte) -124);
                    escaped.add((byte) -122);
                    break;
                case -124:
                    escaped.add((byte) -124);
                    escaped.add((byte) -121);
                    break;
                default:
                    escaped.add(Byte.valueOf(value));
                    break;
            }
            // The end marker follows the last byte's escape pair, so an escaped final byte stays
            // intact.
            if (i == input.length - 1) {
                escaped.add((byte) -125);
            }
        }
        byte[] array = ByteUtils.unbox(escaped.toArray(new Byte[0]));
        GalteroLogger.logDebug(parentContext, "WRITE encrypted application layer PDU {}", new ArrayList(Arrays.asList(array)), Thread.currentThread().getStackTrace());
        GalteroLogger.spanSuccess(context);
        return array;
    }

    /**
     * Uses flag -31 (0xE1), the same value buildPasswordRequest and buildStatusRequest send when
     * their flag argument is true.
     */
    public static byte[] encodeApplicationPdu(GalteroLoggerContext context, byte routing, byte command, byte[] body) {
        GalteroLogger.logDebug(context, "WRITE Application layer PDU", new ArrayList(Arrays.asList(body)), Thread.currentThread().getStackTrace());
        return encodeApplicationPduWithFlag(context, routing, command, body, (byte) -31);
    }

    /**
     * Output is routing, command, flag, body, then a 2-byte CRC16 over everything before it. An
     * empty body gives a 5-byte PDU.
     */
    public static byte[] encodeApplicationPduWithFlag(GalteroLoggerContext context, byte routing, byte command, byte[] body, byte flag) {
        GalteroLogger.logDebug(context, "WRITE Application layer PDU", new ArrayList(Arrays.asList(body)), Thread.currentThread().getStackTrace());
        byte[] pdu = ByteUtils.concat(new byte[]{routing, command, flag}, body);
        byte[] crc = computeCrc16(pdu);
        return ByteUtils.concat(pdu, crc);
    }

    /**
     * The body is prefix, selection bytes, item count, then items, sent as command 81 with routing
     * HI to APP (0xCA).
     */
    public static byte[] buildSelectionMessage(GalteroLoggerContext context, byte prefix, byte[] selection, byte count, byte[] items) {
        byte[] body = ByteUtils.concat(new byte[]{prefix}, selection);
        body = ByteUtils.concat(body, new byte[]{count});
        return encodeApplicationPdu(context, routingByte(DeviceRole.HI, DeviceRole.APP), (byte) 81, ByteUtils.concat(body, items));
    }

    /**
     * Reads the first payload byte of the received message and replies with it plus 1, or plus 2
     * when skipOne is set. The byte cast wraps, so 127 + 1 sends -128.
     */
    public byte[] buildNextAck(GalteroLoggerContext context, byte[] message, boolean skipOne) {
        byte xor = extractPayload(message)[0];
        return buildByteRequest(context, (byte) (skipOne ? xor + 2 : xor + 1));
    }

    /**
     * Command -48 (0xD0) with body commandCode, subCommand, value. The flag is -31 (0xE1) when
     * true and -32 (0xE0) when false.
     */
    public static byte[] buildPasswordRequest(GalteroLoggerContext context, byte commandCode, byte subCommand, byte[] value, boolean flag) {
        return encodeApplicationPduWithFlag(context, routingByte(DeviceRole.HI, DeviceRole.APP), (byte) -48, ByteUtils.concat(new byte[]{commandCode, subCommand}, value), (byte) (flag ? -31 : -32));
    }

    /**
     * Command 50 with no body; the result is 5 bytes, including the CRC.
     */
    public static byte[] buildEmptyRequest(GalteroLoggerContext context) {
        return encodeApplicationPdu(context, routingByte(DeviceRole.HI, DeviceRole.APP), (byte) 50, new byte[0]);
    }

    /**
     * Builds a standalone frame with no CRC16, encryption or physical framing. It holds five
     * tag/min/max triples between prefix bytes from "Ab*" and a trailing "*", and ends with an XOR
     * of all preceding bytes.
     */
    public static byte[] buildVersionRangesFrame(int appVersionMin, int appVersionMax, int gestoriServerMin, int gestoriServerMax, int transazioniServerMin, int transazioniServerMax, int newisServerMin, int newisServerMax, int hiProtoVersionMin, int hiProtoVersionMax) {
        // Restarts the decode counter. This goes through the static instance, so init() must have
        // run.
        instance.seq = 0;
        // The tags 10, 14, 11, 13 and 12 are the nibble codes that routingByte and
        // parseDataLinkFrame use for APP, GESTORI, TRANSAZIONI, NEWIS and HI. Each tag is paired
        // here with that role's min and max.
        byte[] ranges = new byte[]{0b1010, ByteConverter.toByte(appVersionMin), ByteConverter.toByte(appVersionMax)};
        ranges = ByteUtils.concat(ranges, new byte[]{0b1110, ByteConverter.toByte(gestoriServerMin), ByteConverter.toByte(gestoriServerMax)});
        ranges = ByteUtils.concat(ranges, new byte[]{0b1011, ByteConverter.toByte(transazioniServerMin), ByteConverter.toByte(transazioniServerMax)});
        ranges = ByteUtils.concat(ranges, new byte[]{0b1101, ByteConverter.toByte(newisServerMin), ByteConverter.toByte(newisServerMax)});
        ranges = ByteUtils.concat(ranges, new byte[]{0b1100, ByteConverter.toByte(hiProtoVersionMin), ByteConverter.toByte(hiProtoVersionMax)});

        byte[] frame = ByteUtils.concat(HexUtils.stringToBytes("Ab*"), ranges);
        frame = ByteUtils.concat(frame, HexUtils.stringToBytes("*"));
        // The XOR covers the prefix, all 15 range bytes and the terminator.
        byte crc = computeXorChecksum(frame);
        return ByteUtils.concat(frame, new byte[]{crc});
    }

    /**
     * Command 49 with a one-byte body; buildNextAck sends its replies through here.
     */
    public static byte[] buildByteRequest(GalteroLoggerContext context, byte value) {
        return encodeApplicationPdu(context, routingByte(DeviceRole.HI, DeviceRole.APP), (byte) 49, new byte[]{value});
    }

    /**
     * Command -47 (0xD1) with an empty body. postTechnicianAuth sends it with flag true.
     */
    public static byte[] buildStatusRequest(GalteroLoggerContext galteroLoggerContext, boolean flag) {
        byte routingByte = routingByte(DeviceRole.HI, DeviceRole.APP);
        return encodeApplicationPduWithFlag(galteroLoggerContext, routingByte, (byte) -47, new byte[0], (byte) (flag ? -31 : -32));
    }

    /**
     * High nibble is the source, low nibble the destination: APP 10, TRANSAZIONI 11, HI 12,
     * GESTORI 14. Example: (APP, HI) gives 0xAC (-84). A pair with the same role on both sides, or
     * an unlisted destination, leaves the low nibble 0, so (HI, HI) gives 0xC0.
     */
    public static byte routingByte(DeviceRole source, DeviceRole destination) {
        byte destinationNibble = 0;
        switch (source) {
            case HI:
                if (destination.equals(DeviceRole.APP)) {
                    destinationNibble = (byte) 10;
                } else if (destination.equals(DeviceRole.GESTORI)) {
                    destinationNibble = (byte) 14;
                } else if (destination.equals(DeviceRole.TRANSAZIONI)) {
                    destinationNibble = (byte) 11;
                }
                return packNibbles((byte) 12, destinationNibble);
            case APP:
                if (destination.equals(DeviceRole.HI)) {
                    destinationNibble = (byte) 12;
                } else if (destination.equals(DeviceRole.GESTORI)) {
                    destinationNibble = (byte) 14;
                } else if (destination.equals(DeviceRole.TRANSAZIONI)) {
                    destinationNibble = (byte) 11;
                }
                return packNibbles((byte) 10, destinationNibble);
            case GESTORI:
                if (destination.equals(DeviceRole.HI)) {
                    destinationNibble = (byte) 12;
                } else if (destination.equals(DeviceRole.APP)) {
                    destinationNibble = (byte) 10;
                } else if (destination.equals(DeviceRole.TRANSAZIONI)) {
                    destinationNibble = (byte) 11;
                }
                return packNibbles((byte) 14, destinationNibble);
            case TRANSAZIONI:
                if (destination.equals(DeviceRole.HI)) {
                    destinationNibble = (byte) 12;
                } else if (destination.equals(DeviceRole.APP)) {
                    destinationNibble = (byte) 10;
                } else if (destination.equals(DeviceRole.GESTORI)) {
                    destinationNibble = (byte) 14;
                }
                return packNibbles((byte) 11, destinationNibble);
            // A source outside the four cases, such as NEWIS, returns 0 with no nibbles set.
            default:
                return destinationNibble;
        }
    }

    // data classes <--

    public static  class DataLinkFrame {
        /**
         * The whole unescaped frame as received, header included. decodeStream forwards it for
         * HI-to-GESTORI, HI-to-TRANSAZIONI and any-to-NEWIS traffic.
         */
        public byte[] rawData;
        public int channel;
        /**
         * The five bytes at indices 2..6 of the frame; decodeStream forwards them as the packet
         * address.
         */
        public byte[] header;
        /**
         * Bytes from index 10 to the end, whose count has already been checked against the length
         * field.
         */
        public byte[] payload;
        /**
         * Null when the frame's high nibble is not one of 10..14; the same holds for destination
         * with the low nibble.
         */
        public DeviceRole source;
        public DeviceRole destination;

        public DataLinkFrame(
                byte[] rawData,
                int channel,
                byte[] header,
                byte[] payload,
                DeviceRole source,
                DeviceRole destination
        )
        {
            this.rawData = rawData;
            this.channel = channel;
            this.header = header;
            this.payload = payload;
            this.source = source;
            this.destination = destination;
        }

        public final byte[] getPayload() {
            return this.payload;
        }

        public final byte[] getRawData() {
            return this.rawData;
        }

        public DeviceRole getSource() {
            return this.source;
        }

        public final byte[] getHeader() {
            return this.header;
        }

        /**
         * Static forms of the getters, used by decodeStream when it assembles a DataPacket.
         */
        public static byte[] rawBytesOf(DataLinkFrame dataLinkFrame) {
            return dataLinkFrame.getRawData();
        }

        public static byte[] payloadOf(DataLinkFrame dataLinkFrame) {
            return dataLinkFrame.getPayload();
        }

        public static byte[] headerOf(DataLinkFrame dataLinkFrame) {
            return dataLinkFrame.getHeader();
        }

        public static int channelOf(DataLinkFrame dataLinkFrame) {
            return dataLinkFrame.getChannel();
        }

        public DeviceRole getDestination() {
            return this.destination;
        }

        public final int getChannel() {
            return this.channel;
        }
    }
    // data classes -->

    public final DataLinkFrame parseDataLinkFrame(GalteroLoggerContext context, byte[] data) {
        // Fills fields by position, so a short array leaves later fields at 0. Layout: index 0 is
        // routing, 1 is channel, 2..6 are the header, 7..8 are the length, and the payload starts
        // at 10. Index 9 is not read.
        byte addressByte = 0;
        byte channelByte = 0;
        byte[] header = {0, 0, 0, 0, 0};
        byte[] lengthBytes = {0, 0, 0, 0};
        int i = 0;
        for (byte value : data) {
            switch (i) {
                case 0:
                    addressByte = value;
                    break;
                case 1:
                    channelByte = value;
                    break;
                case 2:
                    header[0] = value;
                    break;
                case 3:
                    header[1] = value;
                    break;
                case 4:
                    header[2] = value;
                    break;
                case 5:
                    header[3] = value;
                    break;
                case 6:
                    header[4] = value;
                    break;
                case 7:
                    // Storing index 7 in slot 1 and index 8 in slot 0, then reading little-endian,
                    // makes the wire format high byte first. Example: data[7]=0x00 and
                    // data[8]=0x20 give lengthBytes {0x20,0,0,0}, so length is 32.
                    lengthBytes[1] = value;
                    break;
                case 8:
                    lengthBytes[0] = value;
                    break;
            }
            i++;
        }

        final int channel = ByteConverter.toInt(channelByte);
        int length = ByteBuffer.wrap(lengthBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
        DeviceRole source = null;
        DeviceRole destination = null;
        // Exactly 10 bytes is accepted, with an empty payload that matches only a length of 0.
        if (data.length >= 10) {
            byte[] applicationLayerData = ByteUtils.subArray(data, 10, data.length);
            // Any mismatch, whether trailing bytes or a truncated frame, rejects the whole frame
            // with null after a stderr line.
            if (applicationLayerData.length != length) {
                System.err.println("data length not right: applicationLayerData.length: " + applicationLayerData.length + " - data length: " +length);
                return null;
            }
            byte[] nibbles = splitNibbles(addressByte);
            byte sourceNibble = nibbles[0];
            byte destinationNibble = nibbles[1];
            // Source nibble 13 maps to NEWIS here, although routingByte never produces a NEWIS
            // source.
            switch (sourceNibble) {
                case 10:
                    source = DeviceRole.APP;
                    break;
                case 11:
                    source = DeviceRole.TRANSAZIONI;
                    break;
                case 12:
                    source = DeviceRole.HI;
                    break;
                case 13:
                    source = DeviceRole.NEWIS;
                    break;
                case 14:
                    source = DeviceRole.GESTORI;
                    break;
                default:
                    source = null;
                    break;
            }
            switch (destinationNibble) {
                case 10:
                    destination = DeviceRole.APP;
                    break;
                case 11:
                    destination = DeviceRole.TRANSAZIONI;
                    break;
                case 12:
                    destination = DeviceRole.HI;
                    break;
                case 13:
                    destination = DeviceRole.NEWIS;
                    break;
                case 14:
                    destination = DeviceRole.GESTORI;
                    break;
            }

            GalteroLogger.logDebug(context, "Message from {} to {}", new ArrayList(Arrays.asList(source, destination)), Thread.currentThread().getStackTrace());
            return new DataLinkFrame(data, channel, header, applicationLayerData, source, destination);
        } else {
            // Frames under 10 bytes post a DATALINKLAYER_TOO_SHORT event directly and return null.
            // decodeStream then also reports the frame as malformed.
            String message = String.format("DataLinkLayer too short: %s", data.length);
            EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_BLE_PROTOCOL_ERROR, new ErrorResponse(GalteroLogger.getTraceId(context), ErrorCode.DATALINKLAYER_TOO_SHORT.name(), message, data, null)));
            return null;
        }
    }

    public void postTechnicianAuth(GalteroLoggerContext context, byte[] data, int channel, byte[] serial, ResponseCallback callback) {
        boolean flag = false;
        // The second payload byte equal to 1 sets the flag. Any other value, including 0, leaves
        // it false.
        if (extractPayload(data)[1] == 1) {
            flag = true;
        }

        // When the flag is set, a status request goes back to the HI on the same channel and
        // address before the event is posted.
        if (flag){
            BleManager.instance.sendPacket(new DataPacket()
                    .setLayer("APPLICATION_LAYER")
                    .setSource(DeviceRole.APP)
                    .setDestination(DeviceRole.HI)
                    .setReassembled(1)
                    .setChannel(channel)
                    .setAddress(serial)
                    .setData(buildStatusRequest(context, true))
            );
        }
        // The event is posted in both cases; it carries whether the status request was sent.
        DoneResult payload = new DoneResult(flag);
        DeviceCheckRequest request = new DeviceCheckRequest(context, this.terminalId, this.sessionId, payload, callback);
        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_BLE_TECHNICIAN_AUTH_RESULT, request));
    }

    public void postDeliveryStart(GalteroLoggerContext galteroLoggerContext, byte[] message, ResponseCallback responseCallback) {
        // ByteBuffer reads big-endian by default, so payload {0x01, 0x2C} gives 300. A payload
        // shorter than 2 bytes throws BufferUnderflowException.
        CreditNotice payload = new CreditNotice(ByteBuffer.wrap(extractPayload(message)).getShort());
        DeviceSyncRequest request = new DeviceSyncRequest(galteroLoggerContext, this.terminalId, this.sessionId, payload, responseCallback);
        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_UI_DELIVERY_START, request));
    }

    public void postDeliveryCompleted(GalteroLoggerContext galteroLoggerContext, byte[] message, ResponseCallback responseCallback) {
        // Same decoding as postDeliveryStart, a signed short, so {0xFF, 0xFF} gives -1.
        CreditUpdate payload = new CreditUpdate(ByteBuffer.wrap(extractPayload(message)).getShort());
        DeviceSettingsRequest request = new DeviceSettingsRequest(galteroLoggerContext, this.terminalId, this.sessionId, payload, responseCallback);
        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_UI_DELIVERY_COMPLETED, request));
    }

    public void postSelectionDone(GalteroLoggerContext galteroLoggerContext, byte[] message, ResponseCallback responseCallback) {
        // Any nonzero first payload byte counts as success.
        DeviceUpdateRequest payload = new DeviceUpdateRequest(galteroLoggerContext, this.terminalId, this.sessionId, new SuccessResult(extractPayload(message)[0] != 0), responseCallback);
        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_UI_SELECTION_DONE, payload));
    }

    public void postSelectionRequest(GalteroLoggerContext galteroLoggerContext, byte[] message, ResponseCallback responseCallback) {
        // Signed big-endian short from the first two payload bytes, decoded as in
        // postDeliveryStart.
        CreditResult payload = new CreditResult(ByteBuffer.wrap(extractPayload(message)).getShort());
        DeviceLogRequest request = new DeviceLogRequest(galteroLoggerContext, this.terminalId, this.sessionId, payload, responseCallback);
        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_BLE_SELECTION_REQUEST, request));
    }

    public void postSaleCompleted(GalteroLoggerContext galteroLoggerContext, ResponseCallback responseCallback) {
        // Carries no data from the message, only the session identifiers and the callback.
        ReleaseRequest request = new ReleaseRequest(galteroLoggerContext, this.terminalId, this.sessionId, responseCallback);
        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_UI_SALE_COMPLETED, request));
    }

    public void postRechargeTransaction(GalteroLoggerContext galteroLoggerContext, byte[] message, ResponseCallback responseCallback) {
        RechargeResult payload;
        byte[] body = extractPayload(message);
        // Payload byte 0 is not read. Byte 1 is the type, and three two-byte amounts follow at
        // 2..3, 4..5 and 6..7, so the payload needs at least 8 bytes.
        int typeCode = ByteUtils.byteToInt(body[1]);
        int firstAmount = ByteUtils.twoBytesToInt(ByteUtils.subArray(body, 2, 4));
        int secondAmount = ByteUtils.twoBytesToInt(ByteUtils.subArray(body, 4, 6));
        int thirdAmount = ByteUtils.twoBytesToInt(ByteUtils.subArray(body, 6, 8));
        // Type codes 0 to 3 map to POINTS, LOYALTY, CASHBACK and RECYCLE; any other value gives
        // UNKNOWN.
        TransactionType transactionType = typeCode != 0
                ? typeCode != 1 ? typeCode != 2 ? typeCode != 3 ? TransactionType.UNKNOWN : TransactionType.RECYCLE : TransactionType.CASHBACK : TransactionType.LOYALTY
                : TransactionType.POINTS;
        payload = new RechargeResult(transactionType, firstAmount, secondAmount, thirdAmount);
        DeviceEventRequest request = new DeviceEventRequest(galteroLoggerContext, this.terminalId, this.sessionId, payload, responseCallback);
        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_BLE_RECHARGE_TRANSACTION, request));
    }

    public void postPlanogramInvalidate(GalteroLoggerContext galteroLoggerContext, ResponseCallback responseCallback) {
        PollRequest request = new PollRequest(galteroLoggerContext, this.terminalId, this.sessionId, responseCallback);
        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_BLE_PLANOGRAM_INVALIDATE, request));
    }

    public void postRechargeBegin(GalteroLoggerContext galteroLoggerContext, byte[] message, ResponseCallback responseCallback) {
        // Status is true when the byte at message index 2 equals -31 (0xE1), the default flag
        // written by encodeApplicationPdu. Credit is the first two payload bytes as a big-endian
        // short.
        StatusCreditResult payload = new StatusCreditResult(getCommandCode(message) == (byte) -31, ByteBuffer.wrap(extractPayload(message)).getShort());
        DeviceConfigRequest request = new DeviceConfigRequest(galteroLoggerContext, this.terminalId, this.sessionId, payload, responseCallback);
        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_BLE_RECHARGE_BEGIN, request));
    }

    public void postRechargeCompleted(GalteroLoggerContext context, byte[] input, ResponseCallback callback) {
        byte[] extracted = extractPayload(input);
        // Only a first payload byte of exactly 1 enables the status. The credit is read from the
        // two bytes after it.
        boolean statusEnabled = extracted[0] == 1;
        byte[] values = ByteUtils.withoutFirst(extracted);
        short credit = ByteBuffer.wrap(values).getShort();
        StatusCreditReply payload = new StatusCreditReply(statusEnabled, credit);
        DeviceInfoRequest request = new DeviceInfoRequest(context, this.terminalId, this.sessionId, payload, callback);
        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_BLE_RECHARGE_COMPLETED, request));
    }

    /**
     * Reads payload bytes 6..7, the same slot that postRechargeTransaction reads as its third
     * amount, and reports whether they decode to 1.
     */
    public boolean isFlagSet(byte[] input) {
        byte[] payload = extractPayload(input);
        byte[] subarray = ByteUtils.subArray(payload, 6, 8);
        int value = ByteUtils.twoBytesToInt(subarray);
        return value == 1;
    }

    public void postTechnicianMessage(GalteroLoggerContext galteroLoggerContext, byte[] message, ResponseCallback responseCallback) {
        byte[] body = extractPayload(message);
        // The first two payload bytes give the declared text length; a body under 2 bytes gives 0
        // and empty text.
        int length = body.length >= 2 ? ByteUtils.bytesToInt(ByteUtils.subArray(body, 0, 2)) : 0;
        String text = "";
        if (length > 0 && body.length > 2) {
            // Clamps the text to the bytes actually present. Example: body length 7 with declared
            // length 10 gives end = min(10, 5) + 2 = 7, so 5 text bytes are decoded, while
            // MessageInfo still receives 10.
            int end = Math.min(length, body.length - 2) + 2;
            text = new String(ByteUtils.subArray(body, 2, end), StandardCharsets.UTF_8);
        }
        MessageInfo payload = new MessageInfo(text, length);
        DeviceResetRequest request = new DeviceResetRequest(galteroLoggerContext, this.terminalId, this.sessionId, payload, responseCallback);
        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_BLE_TECHNICIAN_MESSAGE, request));
    }

    public void postSaleTransaction(GalteroLoggerContext galteroLoggerContext, byte[] message, ResponseCallback responseCallback) {
        DiscountResult payload;
        byte[] body = extractPayload(message);
        // Layout matches postRechargeTransaction but with five amounts at 2..11, so the payload
        // needs at least 12 bytes.
        int typeCode = ByteUtils.byteToInt(body[1]);
        int firstAmount = ByteUtils.twoBytesToInt(ByteUtils.subArray(body, 2, 4));
        int secondAmount = ByteUtils.twoBytesToInt(ByteUtils.subArray(body, 4, 6));
        int thirdAmount = ByteUtils.twoBytesToInt(ByteUtils.subArray(body, 6, 8));
        int fourthAmount = ByteUtils.twoBytesToInt(ByteUtils.subArray(body, 8, 10));
        int fifthAmount = ByteUtils.twoBytesToInt(ByteUtils.subArray(body, 10, 12));
        SaleType saleType;
        // Codes 0 to 4 map to NONE, BONUS_1, BONUS_2, POINTS and HAPPY_HOUR; anything else gives
        // UNKNOWN.
        switch (typeCode) {
            case 0:
                saleType = SaleType.NONE;
                break;
            case 1:
                saleType = SaleType.BONUS_1;
                break;
            case 2:
                saleType = SaleType.BONUS_2;
                break;
            case 3:
                saleType = SaleType.POINTS;
                break;
            case 4:
                saleType = SaleType.HAPPY_HOUR;
                break;
            default:
                saleType = SaleType.UNKNOWN;
                break;
        }
        payload = new DiscountResult(saleType, firstAmount, secondAmount, thirdAmount, fourthAmount, fifthAmount);
        DevicePaymentRequest request = new DevicePaymentRequest(galteroLoggerContext, this.terminalId, this.sessionId, payload, responseCallback);
        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_BLE_SALE_TRANSACTION, request));
    }

    public void postGetPassword(GalteroLoggerContext context, byte[] message, int channel, byte[] serial, String value, ResponseCallback callback) {
        byte commandCode = extractPayload(message)[0];
        // value must be a decimal integer string; otherwise Integer.parseInt throws
        // NumberFormatException before anything is sent.
        byte[] intBytes = ByteUtils.intToBytes(Integer.parseInt(value));
        // The reply echoes the received first payload byte as its command code, with sub-command
        // -69 (0xBB) and flag true. It is sent before the GET_PW event is posted.
        BleManager.instance.sendPacket(new DataPacket()
            .setLayer("APPLICATION_LAYER")
            .setSource(DeviceRole.APP)
            .setDestination(DeviceRole.HI)
            .setReassembled(1)
            .setChannel(channel)
            .setAddress(serial)
            .setData(buildPasswordRequest(context, commandCode, (byte) -69, intBytes, true))
        );
        SessionCallbackRequest request = new SessionCallbackRequest(context, this.terminalId, this.sessionId, callback);
        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_GET_PW, request));
    }

    public void postTechnicianProgress(GalteroLoggerContext context, byte[] message, ResponseCallback callback) {
        byte[] body = extractPayload(message);
        // Progress and total are 4-byte fields at payload offsets 0 and 4, so the payload needs at
        // least 8 bytes.
        int progress = ByteUtils.bytesToInt(ByteUtils.subArray(body, /*start=*/0, /*end=*/4));
        int total = ByteUtils.bytesToInt(ByteUtils.subArray(body, 4, 8));
        Payload payload;
        // A total of 0 turns progress into a state code. Example: progress 3 with total 0 gives
        // SUCCESS, while progress 3 with total 10 gives FractionResult(3, 10).
        if (total == 0) {
            ProgressState state;
            switch (progress){
                case 0:
                    state = ProgressState.INDETERMINATE;
                    break;
                case 1:
                    state = ProgressState.NOOP;
                    break;
                case 2:
                    state = ProgressState.VERIFICATION;
                    break;
                case 3:
                    state = ProgressState.SUCCESS;
                    break;
                case 4:
                    state = ProgressState.FAIL;
                    break;
                default:
                    state = ProgressState.UNKNOWN;
                    break;
            }
            payload = new OperationTypeResult(state);
        } else {
            payload = new FractionResult(progress, total);
        }
        DeviceTestRequest request = new DeviceTestRequest(context, terminalId, sessionId, payload, callback);
        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_BLE_TECHNICIAN_PROGRESS_BAR, request));
    }

    /**
     * Encodes the selected product and its preselection items as command 81, encrypts it, frames
     * it on channel 1 addressed by terminalId, and writes it through BleManager. Two spans close
     * together: a new SEND_SELECTION span and the caller's event span. Both succeed, or both fail
     * on EncryptException.
     */
    public void sendSelection(GalteroLoggerContext context, SendSelectionEvent selectionEvent, List<PreselectionItem> items, SecretKey secretKey) {
        GalteroLoggerContext spanContext = GalteroLogger.newSpan(selectionEvent.getContext(), LogSpanName.SEND_SELECTION.name(), null, 0, Thread.currentThread().getStackTrace());
        byte[] itemBytes = new byte[0];
        // Each item adds 4 bytes (id and value, two bytes each). Example: 2 items give 8 item
        // bytes and a 12-byte body, a 17-byte PDU with CRC, and 32 + 16 = 48 bytes after
        // encryption.
        byte[] selectionBytes = ByteUtils.intToTwoBytes(selectionEvent.getProductId());
        // The count field is one byte, taken from index 1 of the two bytes intToTwoBytes returns
        // for the list size.
        byte itemCount = ByteUtils.intToTwoBytes(items.size())[1];
        for (PreselectionItem item : items) {
            itemBytes = ByteUtils.concat(itemBytes, ByteUtils.concat(ByteUtils.intToTwoBytes(item.getId()), ByteUtils.intToTwoBytes(item.getValue())));
        }
        try {
            byte[] selectionMessage = buildSelectionMessage(context, (byte) 0, selectionBytes, itemCount, itemBytes);
            // terminalId must parse as a long. Long.parseLong throws NumberFormatException
            // otherwise, which is not caught here, so the spans stay open.
            byte[] frame = encodeDatalinkPduEncrypted(spanContext, 1, ByteUtils.longToBytes(Long.parseLong(terminalId)), selectionMessage, secretKey);
            BleManager.instance.sendToMachine(spanContext, frame);
            GalteroLogger.spanSuccess(spanContext);
            GalteroLogger.spanSuccess(selectionEvent.getContext());
        } catch (EncryptException e) {
            GalteroLogger.spanFailure(spanContext, null);
            String errorMessage = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.getMessage();
            GalteroLogger.spanFailure(selectionEvent.getContext(), new ErrorResponse(GalteroLogger.getTraceId(spanContext), ErrorCode.ENCRYPT_ERROR.name(), errorMessage, null, Log.getStackTraceString(e)));
        }
    }


    /**
     * Walks a chunk of received bytes as a state machine. A start marker opens a new frame buffer
     * and log span. Escape pairs are restored into the buffer. An end marker parses the buffer and
     * forwards one DataPacket per valid frame. A chunk may hold several frames, or only part of
     * one.
     */
    public void decodeStream(GalteroLoggerContext context, byte[] data) {
        DataPacket dp;
        GalteroLoggerContext packetContext = null;
        GalteroLogger.logDebug(context, "Decoding {}", new ArrayList(Arrays.asList(data)), Thread.currentThread().getStackTrace());
        // An empty chunk closes the caller's span as a success; a non-empty chunk leaves it to the
        // caller.
        if (data.length == 0) {
            GalteroLogger.logDebug(context, "Nothing to decode", null, Thread.currentThread().getStackTrace());
            GalteroLogger.spanSuccess(context);
        } else {
            // set after an escape byte
            boolean processingData = false;
            int counter = 0;
            for(byte value: data) {
                switch(value){
                    // Start marker 0x82: advances seq and the per-call counter, opens a
                    // DECODE_PACKET_<n> span and drops any bytes still buffered.
                    case -126:
                        this.seq += 1;
                        counter += 1;
                        packetContext = GalteroLogger.newSpan(context, LogSpanName.DECODE_PACKET_.name() + counter, null, this.seq, Thread.currentThread().getStackTrace());
                        GalteroLogger.logDebug(packetContext, "Decoding #{}", new ArrayList(Arrays.asList(counter)), Thread.currentThread().getStackTrace());
                        this.frameBuffer = new ArrayList<>();
                        continue;
                    // End marker 0x83: the buffered bytes, already unescaped, are parsed as one
                    // data-link frame.
                    case -125:
                        byte[] rawData = ByteUtils.fromList(frameBuffer);
                        DataLinkFrame dataLinkFrame = parseDataLinkFrame(packetContext, rawData);
                        if(dataLinkFrame == null) {
                            String str = "BLE PROTOCOL ERROR --> cannot read data link layer: " + HexUtils.toHex(rawData);
                            // A frame whose first byte is -51 (0xCD) skips the MALFORMED event,
                            // but its span is still marked as a PROTOCOL_ERROR failure.
                            if(rawData.length == 0 || rawData[0] != -51){
                                ErrorResponse errorEvent = new ErrorResponse(GalteroLogger.getTraceId(packetContext), ErrorCode.DATALINKLAYER_MALFORMED.toString(), str, rawData, null);
                                EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_BLE_PROTOCOL_ERROR, new ErrorReport(this.loggerContext, this.terminalId, this.sessionId, errorEvent)));
                            }
                            String logMessage = "";
                            ErrorResponse errorEvent2 = new ErrorResponse(GalteroLogger.getTraceId(packetContext), ErrorCode.PROTOCOL_ERROR.name(), logMessage, null, null);
                            GalteroLogger.spanFailure(packetContext, errorEvent2);
                            continue;
                        }
                        boolean fromHi = dataLinkFrame.getSource().equals(DeviceRole.HI);
                        String layerName = "DATA_LINK_LAYER";
                        byte[] contentData;
                        int reassembled;
                        // HI frames addressed to GESTORI or TRANSAZIONI are forwarded whole,
                        // header included, marked as data-link layer and reassembled.
                        if(fromHi && (dataLinkFrame.getDestination().equals(DeviceRole.GESTORI) || dataLinkFrame.getDestination().equals(DeviceRole.TRANSAZIONI))) {
                            reassembled = 1;
                            contentData = DataLinkFrame.rawBytesOf(dataLinkFrame);
                        } else {
                            // Frames for NEWIS from any source are also forwarded whole, but with
                            // reassembled 0.
                            if(dataLinkFrame.getDestination().equals(DeviceRole.NEWIS)) {
                                reassembled = 0;
                                contentData = DataLinkFrame.rawBytesOf(dataLinkFrame);
                            } else {
                                // All other frames, such as HI to APP, forward only the payload
                                // after the 10-byte header, tagged as application layer.
                                layerName = "APPLICATION_LAYER";
                                reassembled = 1;
                                contentData = DataLinkFrame.payloadOf(dataLinkFrame);
                            }

                        }
                        GalteroLogger.logDebug(packetContext, "Decoded #{} to {}", new ArrayList(Arrays.asList(counter, contentData)), Thread.currentThread().getStackTrace());
                        GalteroLogger.spanSuccess(packetContext);
                        dp = new DataPacket()
                                .setLayer(layerName)
                                .setChannel(DataLinkFrame.channelOf(dataLinkFrame))
                                .setAddress(DataLinkFrame.headerOf(dataLinkFrame))
                                .setSource(dataLinkFrame.getSource())
                                .setDestination(dataLinkFrame.getDestination())
                                .setReassembled(reassembled)
                                .setSequence(this.seq)
                                .setData(contentData)
                        ;
                        // Each valid frame is handed to BleManager before the loop reads the next
                        // byte, so frames are delivered in stream order.
                        BleManager.instance.sendPacket(dp);
                        GalteroLogger.logDebug(packetContext, "Decoded #{} packets", new ArrayList(Arrays.asList(counter)), Thread.currentThread().getStackTrace());
                        continue;
                    // Escape byte 0x84: break is the only path out of the switch that reaches the
                    // line after it, where the next byte is marked as escaped. The escape byte
                    // itself is not buffered.
                    case -124:
                        break;
                    // After an escape, 0x85 is restored to 0x82. Without a preceding escape it is
                    // kept as 0x85. The next two cases restore 0x86 to 0x83 and 0x87 to 0x84 the
                    // same way, undoing encodePhysicalFrame.
                    case -123:
                        if(processingData){
                            value = -126;
                            processingData = false;
                        } else {
                            value = -123;
                        }
                        frameBuffer.add(value);
                        continue;
                    case -122:
                        if(processingData ) {
                            value = -125;
                            processingData = false;
                        } else {
                            value = -122;
                        }
                        frameBuffer.add(value);
                        continue;
                    case -121:
                        if(processingData) {
                            value = -124;
                            processingData = false;
                        } else {
                            value = -121;
                        }

                        frameBuffer.add(value);
                        continue;
                    default:
                        {
                            frameBuffer.add(value);
                            continue;
                        }
                }
                // Reached only through the 0x84 case. If the following byte is not 0x85, 0x86 or
                // 0x87, the flag stays set until one of those appears.
                processingData = true;
            }
        }
    }

    /**
     * T is erased at runtime, so the cast performs no check and the same Throwable is rethrown
     * unchanged. The declared return type lets callers write throw sneakyThrow(...) without a
     * throws clause for checked exceptions.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
