/*
 * Stand-in for the beacons of the vending machines around the phone, heard through RxAndroidBle.
 * It is an RxBleClient that the app is handed (BeaconScanner.bleClient) in place of the radio:
 * each machine advertises its pair of iBeacon-style adverts, laid out as BeaconParser reads
 * them, and every running scan whose filters match gets them as scan results. Nothing else of
 * RxBleClient is served.
 */
package machine;

import android.os.ParcelUuid;
import android.util.SparseArray;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleScanResult;
import com.polidea.rxandroidble2.scan.BackgroundScanner;
import com.polidea.rxandroidble2.scan.IsConnectable;
import com.polidea.rxandroidble2.scan.ScanCallbackType;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanRecord;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class StandInBeacons extends RxBleClient {
    /** The beacon id the machines advertise. */
    public static final String BEACON_ID = "6E657769732048692120626561636F6E";
    private static final int APPLE = 76;

    private final PublishSubject<ScanResult> air = PublishSubject.create();

    /**
     * One advertising round of a machine: the high and the low part of its serial number, each in
     * one advert whose major holds the pair number (bits 8-14) and the part (bit 15).
     */
    public void advertise(String address, long serial, int pairNumber, int rssi) {
        for (int part = 0; part < 2; part++) {
            long value = part == 0 ? serial >> 24 : serial & 0xFFFFFF;
            int major = (part << 15) | ((pairNumber & 0x7F) << 8) | (int) ((value >> 16) & 0xFF);
            advertiseRaw(address, BEACON_ID, major, (int) (value & 0xFFFF), rssi);
        }
    }

    /** One advert: flags, then the manufacturer data 4C 00 02 15 id major minor power. */
    public void advertiseRaw(String address, String beaconId, int major, int minor, int rssi) {
        byte[] bytes = new byte[30];
        byte[] head = {2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15};
        System.arraycopy(head, 0, bytes, 0, head.length);
        for (int i = 0; i < 16; i++) bytes[9 + i] = (byte) Integer.parseInt(beaconId.substring(2 * i, 2 * i + 2), 16);
        bytes[25] = (byte) (major >> 8);
        bytes[26] = (byte) major;
        bytes[27] = (byte) (minor >> 8);
        bytes[28] = (byte) minor;
        bytes[29] = (byte) -59;
        RxBleDevice device = (RxBleDevice) Proxy.newProxyInstance(RxBleDevice.class.getClassLoader(), new Class<?>[]{RxBleDevice.class},
                (proxy, method, args) -> method.getName().equals("getMacAddress") ? address : null);
        air.onNext(new ScanResult(device, rssi, System.nanoTime(), ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES, new Record(bytes), IsConnectable.LEGACY_UNKNOWN));
    }

    @Override
    public Observable<ScanResult> scanBleDevices(ScanSettings scanSettings, ScanFilter... scanFilters) {
        return air.filter(result -> {
            for (ScanFilter filter : scanFilters) if (!matches(filter, result.getScanRecord())) return false;
            return true;
        });
    }

    /**
     * Only manufacturer data is compared here, and the scan settings are ignored; RxAndroidBle's
     * ScanFilter also matches device name, address, service UUIDs and service data.
     */
    private static boolean matches(ScanFilter filter, ScanRecord record) {
        byte[] wanted = filter.getManufacturerData();
        if (wanted == null) return true;
        byte[] data = record.getManufacturerSpecificData(filter.getManufacturerId());
        if (data == null || data.length < wanted.length) return false;
        byte[] mask = filter.getManufacturerDataMask();
        for (int i = 0; i < wanted.length; i++) {
            int m = mask == null ? 0xFF : mask[i];
            if ((data[i] & m) != (wanted[i] & m)) return false;
        }
        return true;
    }

    /** The advert as RxAndroidBle gives it; there is no TX power field in it. */
    private static final class Record implements ScanRecord {
        private final byte[] bytes;

        Record(byte[] bytes) { this.bytes = bytes; }

        @Override public byte[] getBytes() { return bytes; }
        @Override public int getTxPowerLevel() { return Integer.MIN_VALUE; }
        @Override public int getAdvertiseFlags() { return bytes[2]; }
        @Override public byte[] getManufacturerSpecificData(int id) {
            return id == APPLE ? java.util.Arrays.copyOfRange(bytes, 7, bytes.length) : null;
        }
        @Override public SparseArray<byte[]> getManufacturerSpecificData() { return null; }
        @Override public List<ParcelUuid> getServiceUuids() { return null; }
        @Override public List<ParcelUuid> getServiceSolicitationUuids() { return null; }
        @Override public Map<ParcelUuid, byte[]> getServiceData() { return null; }
        @Override public byte[] getServiceData(ParcelUuid uuid) { return null; }
        @Override public String getDeviceName() { return null; }
    }

    /**
     * This throws here, unlike RxBleClient, which returns a device for any valid MAC address.
     */
    @Override public RxBleDevice getBleDevice(String macAddress) { throw new UnsupportedOperationException(); }
    @Override public Set<RxBleDevice> getBondedDevices() { return Collections.emptySet(); }
    @Override public Set<RxBleDevice> getConnectedPeripherals() { return Collections.emptySet(); }
    /**
     * This never emits here, unlike RxBleClient, which runs a scan for those services.
     */
    @Override public Observable<RxBleScanResult> scanBleDevices(UUID... filterServiceUUIDs) { return Observable.never(); }
    @Override public BackgroundScanner getBackgroundScanner() { throw new UnsupportedOperationException(); }
    @Override public Observable<State> observeStateChanges() { return Observable.never(); }
    /**
     * The state is always READY and permissions always granted here; RxBleClient reports the real
     * adapter and permission state.
     */
    @Override public State getState() { return State.READY; }
    @Override public boolean isScanRuntimePermissionGranted() { return true; }
    @Override public boolean isConnectRuntimePermissionGranted() { return true; }
    @Override public String[] getRecommendedScanRuntimePermissions() { return new String[0]; }
    @Override public String[] getRecommendedConnectRuntimePermissions() { return new String[0]; }
}
