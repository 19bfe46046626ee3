/*
 * Pins the link codec of the machine protocol handler: its CRC-16 over known inputs, an encrypt
 * and decrypt round trip over PDUs of several lengths, and rejection of a frame with a bad CRC or
 * a foreign key. pdu builds frames the way the app does, computing the CRC over the three header
 * bytes and the body, so every frame it returns should pass decrypt's check.
 */
package ble.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.almevik.galtero_bridge.bluetooth_interface.models.CrcMismatchException;

import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The codec rules the machine link rests on: the protocol's CRC-16, padding and encryption. */
public class ProtocolCodecTest {
    /**
     * A 16-byte key, so AES-128.
     */
    static final SecretKey KEY = new SecretKeySpec("0123456789abcdef".getBytes(), "AES");

    /** [CA][62][E1][body][CRC], as the app builds its PDUs. */
    static byte[] pdu(byte[] body) {
        byte[] pdu = new byte[body.length + 3];
        pdu[0] = (byte) 0xCA;
        pdu[1] = 0x62;
        pdu[2] = (byte) 0xE1;
        System.arraycopy(body, 0, pdu, 3, body.length);
        // The CRC covers header and body and is appended as two bytes in the order computeCrc16
        // returns them.
        byte[] crc = GalteroHiProtocolHandler.computeCrc16(pdu);
        byte[] out = Arrays.copyOf(pdu, pdu.length + 2);
        out[pdu.length] = crc[0];
        out[pdu.length + 1] = crc[1];
        return out;
    }

    @Test
    public void crcIsTheProtocolsVariant() {
        // "123456789" is the usual check input for CRC-16 variants, so this value fixes which
        // variant the handler computes; the second input pins it on a frame prefix.
        assertArrayEquals(new byte[]{(byte) 0xBB, (byte) 0xEC}, GalteroHiProtocolHandler.computeCrc16("123456789".getBytes()));
        assertArrayEquals(new byte[]{0x10, 0x0E}, GalteroHiProtocolHandler.computeCrc16(new byte[]{(byte) 0xCA, 0x31, (byte) 0xCD, 0x05}));
    }

    @Test
    public void encryptedPduComesBackWithItsCrcWhateverItsLength() throws Exception {
        // Bodies of 1, 14 and 16 bytes give PDUs of 6, 19 and 21 bytes, which go out as 16, 32 and
        // 32 bytes: one block, then two.
        for (int length : new int[]{1, 14, 16}) {
            byte[] body = new byte[length];
            Arrays.fill(body, (byte) 0x83);
            byte[] pdu = pdu(body);
            byte[] wire = GalteroHiProtocolHandler.encrypt(KEY, pdu);
            assertEquals(0, wire.length % 16);
            assertArrayEquals(pdu, GalteroHiProtocolHandler.decrypt(KEY, wire));
        }
    }

    @Test
    public void tamperedOrForeignFramesAreRejected() throws Exception {
        // a wrong CRC, then a wrong key (bad padding or bad CRC, whichever the noise gives)
        byte[] pdu = {(byte) 0xCA, 0x62, (byte) 0xE1, 0, 1, 0, 0};
        byte[] wire = GalteroHiProtocolHandler.encrypt(KEY, pdu);
        // The last two zero bytes stand where the CRC goes without matching it, so decryption gets
        // through and the CRC check throws.
        assertThrows(CrcMismatchException.class, () -> GalteroHiProtocolHandler.decrypt(KEY, wire));
        byte[] good = GalteroHiProtocolHandler.encrypt(KEY, pdu(new byte[]{0, 1}));
        assertThrows(RuntimeException.class, () -> GalteroHiProtocolHandler.decrypt(new SecretKeySpec("fedcba9876543210".getBytes(), "AES"), good));
    }
}
