/*
 * Runs a filtered BLE beacon scan through one shared instance and turns its results into
 * machine-list events. startScan opens a logging span, subscribes to results and schedules
 * pruning. Each close-enough result is stored in beacons, with its time in lastSeen. Every
 * accepted result or prune pass regroups the stored records through BeaconParser and posts the
 * list on the EventBus. stopScan or a scan error tears the scan down and closes the span once, as
 * success or failure; a non-null logContext marks an open span.
 */
package beacon;

import android.content.Context;
import android.util.Log;

import com.almevik.galtero_bridge.galtero_logger.GalteroLogger;
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.bridge.LogSpanName;
import app.ble.BleManager;

import bridge.events.ErrorCode;

import galtero.logging.CodedPayload;
import galtero.logging.ErrorResponse;
import galtero.logging.EventType;
import galtero.logging.MachineList;

import com.polidea.rxandroidble2.RxBleClient;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.disposables.Disposable;

import model.BeaconMachine;
import model.BeaconRecord;

import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import util.ByteUtils;

public class BeaconScanner {

    /**
     * All scan state lives on this single instance.
     */
    public static BeaconScanner instance = new BeaconScanner();
    public RxBleClient bleClient;
    /**
     * Holds the records accepted by onScanResult in insertion order. It is cleared on a repeated
     * start, on stop and on failure.
     */
    public final Set<BeaconRecord> beacons = new LinkedHashSet<>();
    /**
     * Maps each MAC address to the epoch milliseconds of its last accepted result; hasDisappeared
     * compares against it.
     */
    public final HashMap<String, Long> lastSeen = new HashMap<>();
    public Disposable subscription = null;
    public GalteroLoggerContext logContext;
    public ScheduledExecutorService scheduler;
    /**
     * Age in milliseconds after which hasDisappeared treats a record as gone.
     */
    public final long timeoutMillis = 5000;

    /**
     * Groups a copy of the set, so iteration runs over a stable list. The callers here hold the
     * instance lock. Each machine's address is registered under its identifier before the list
     * event is posted.
     */
    public final void publishMachines() {
        ArrayList<BeaconRecord> beaconCopy = new ArrayList<>(beacons);
        List<BeaconMachine> machineFounded = BeaconParser.groupByMachine(logContext, beaconCopy);
        for (BeaconMachine machine : machineFounded) BleManager.instance.deviceAddresses.put(machine.getIdentifier(), machine.getAddress());
        GalteroLogger.logDebug(this.logContext, "Number of machines found: {}.", Arrays.asList(machineFounded.size()), Thread.currentThread().getStackTrace());
        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_MACHINE_LIST, new MachineList(logContext, machineFounded)));
    }

    /**
     * Returns true only when a timestamp exists and is strictly older than timeoutMillis. With a
     * last-seen time of 1000, now 6001 prunes the record but 6000 keeps it. Records without an
     * entry are kept.
     */
    public final boolean hasDisappeared(long now, BeaconRecord rec) {
        Long last = lastSeen.get(rec.getAddress());
        if (last != null && (now - last) > timeoutMillis) {
            GalteroLogger.logDebug(this.logContext, "Previously founded beacon: {} disappeared.", Arrays.asList(rec.getAddress()), Thread.currentThread().getStackTrace());
            return true;
        }
        else return false;
    }

    /**
     * Method called to treat scan result. If receives a {@link ScanResult} corresponding to a valid
     * distance, then the beacon is added to the beacon list, its last seen time is updated and
     * the machine list is published.
     *
     * @param result the scan result
     */
    public final synchronized void onScanResult(ScanResult result) {
        double distance = BeaconParser.rssiToDistance(result.getScanRecord().getTxPowerLevel(), result.getRssi());
        // Only results estimated below 2.6 are kept. A zero RSSI gives -1 and so also passes.
        if (distance < 2.6) {
            // Read major and minor from the raw advertisement bytes
            byte[] bytes = result.getScanRecord().getBytes();
            String major = BeaconParser.readMajor(bytes);
            String minor = BeaconParser.readMinor(bytes);

            String address = result.getBleDevice().getMacAddress();
            BeaconRecord newBeacon = new BeaconRecord(major, minor, distance, address);
            beacons.add(newBeacon);
            // Remember when the beacon was last seen
            lastSeen.put(newBeacon.getAddress(), System.currentTimeMillis());
            GalteroLogger.logDebug(this.logContext, "Number of beacons found: {}.", Arrays.asList(beacons.size()), Thread.currentThread().getStackTrace());
            publishMachines();
        }
    }

    /**
     * Method called if the scan error occurs during execution.
     *
     * @param throwable the error caught
     */
    public final void onScanError(Throwable throwable) {
        GalteroLogger.logDebug(this.logContext, "Beacon service is not available.", null, Thread.currentThread().getStackTrace());
        // reportFailure disposes the subscription and stops pruning before it closes the span as a
        // failure.
        this.reportFailure(this.logContext, throwable);
        // The failed span is closed; stopScan must not close it again as a success.
        this.logContext = null;
        EventBus.getDefault().post(new CodedPayload(EventType.EVENT_TYPE_BLE_NOT_AVAILABLE, throwable.getMessage()));
    }

    /**
     * Method called by {@link ScheduledExecutorService} to drop beacons that have not been seen in the last interval
     */
    public final synchronized void pruneExpired() {
        long now = System.currentTimeMillis();

        // Every record is checked against the same now, so one pass uses a single cutoff.
        beacons.removeIf(r -> hasDisappeared(now, r));

        // Publishes after every pass, even when nothing was removed, so listeners get a refreshed
        // list at each interval.
        publishMachines();
    }

    /**
     * Method to clear beacon list
     */
    public synchronized void clearBeacons() {
        this.beacons.clear();
        this.lastSeen.clear();
    }

    public void startScan(Context ctx, GalteroLoggerContext logContext) {
        GalteroLogger.logDebug(logContext, "Scan started.", null, Thread.currentThread().getStackTrace());
        // The client is created once and reused by later starts.
        if(bleClient == null) this.bleClient = RxBleClient.create(ctx);
        // While a subscription is still active, a second start only clears the records and keeps
        // the existing scan and its span.
        if(this.subscription != null && !this.subscription.isDisposed()) { this.clearBeacons(); return;}
        // The span is a child of the caller's context and stays in the field until stopScan or a
        // scan error closes it.
        this.logContext = GalteroLogger.newSpan(logContext, LogSpanName.BEACON_SCAN_RESULT.name(),null,0, Thread.currentThread().getStackTrace());
        GalteroLogger.logDebug(this.logContext, "Beacon subscription start request...", null, Thread.currentThread().getStackTrace());
        String SR_beaconID = "6E657769732048692120626561636F6E";
        // the mask compares only the 16 id bytes of the manufacturer data
        this.subscription = bleClient.scanBleDevices(new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build(),
                new ScanFilter.Builder()
                        .setManufacturerData(76, ByteUtils.hexToBytes("0000" + SR_beaconID.toLowerCase() + "0000000000"),
                                new byte[]{0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0}
                        ).build()).subscribe(this::onScanResult, this::onScanError);
        // A new scheduler is made on each fresh start, because stopScan and reportFailure shut the
        // old one down. Pruning first runs 5 seconds after start, then 5 seconds after each pass
        // ends.
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.scheduler.scheduleWithFixedDelay(this::pruneExpired, 5, 5, TimeUnit.SECONDS);
        GalteroLogger.logDebug(this.logContext, "Beacon subscription starts.", null, Thread.currentThread().getStackTrace());
    }

    public void stopScan(GalteroLoggerContext logContext) {
        GalteroLogger.logDebug(logContext, "End beacon scan...", null, Thread.currentThread().getStackTrace());
        GalteroLogger.logDebug(logContext, "Beacon subscription stopping...", null, Thread.currentThread().getStackTrace());
        this.clearBeacons();
        // Disposing leaves the field set, and startScan's isDisposed check then allows a fresh
        // subscription.
        if(this.subscription != null){
            subscription.dispose();
        }
        if(this.scheduler != null){
            scheduler.shutdown();
        }
        // Only a span that is still open is closed here, so each span ends exactly once.
        if(this.logContext != null) {
            GalteroLogger.logDebug(this.logContext, "Beacon subscription stop.", null, Thread.currentThread().getStackTrace());
            GalteroLogger.spanSuccess(this.logContext);
            this.logContext = null;
        }
    }

    public final void reportFailure(GalteroLoggerContext logContext, Throwable  throwable) {
        this.clearBeacons();
        if(subscription != null) subscription.dispose();
        if(scheduler != null) scheduler.shutdown();
        // Prefers the localized message and falls back to getMessage when it is null.
        String errorMessage = throwable.getLocalizedMessage() != null ? throwable.getLocalizedMessage() : throwable.getMessage();
        // The trace id ties the error report to the failing span.
        ErrorResponse errorResponse = new ErrorResponse(
                GalteroLogger.getTraceId(logContext),
                ErrorCode.RAW_BLUETOOTH_ERROR.name(),
                errorMessage,
                throwable,
                Log.getStackTraceString(throwable)
        );
        GalteroLogger.spanFailure(logContext, errorResponse);
    }
}
