/*
 * Turns raw scan data into values the scanner uses: a distance estimate from signal strength and
 * tx power, the major and minor fields read from fixed offsets of the advertisement bytes, and
 * machines formed by grouping beacon records on a pair number taken from the major. groupByMachine
 * is synchronized on the class, so concurrent callers build their groups one at a time.
 */
package beacon;

import com.almevik.galtero_bridge.galtero_logger.GalteroLogger;
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.bridge.LogSpanName;

import model.BeaconMachine;
import model.BeaconRecord;

public class BeaconParser {

    /**
     * Distance comes from the ratio of RSSI to tx power, and a ratio below 1 takes the power
     * curve. Example: rssi -27 with tx -54 gives 0.5, and 0.5^10 ≈ 0.00098. Rssi -54 gives ratio
     * 1.0, which takes the second branch: 0.42093 + 0.54992 = 0.97085.
     */
    public static double rssiToDistance(int txPower, double rssi) {
        if (txPower == Integer.MIN_VALUE) txPower = -54; // fallback when the record reports no tx power
        // A zero reading returns the sentinel -1 instead of a distance.
        if (rssi == 0.0) {
            return -1.0;
        }
        double ratio=rssi*1.0/txPower;
        if (ratio<1.0) {
            return Math.pow(ratio, 10.0);
        }
        else {
            return (0.42093) * Math.pow(ratio, 6.9476) + 0.54992;
        }
    }

    public static String readMajor(byte[] data) {
        // The major is the unsigned big-endian pair at offsets 25 and 26, so it needs at least 27
        // bytes. Bytes 0x01, 0x02 give 1*256+2 = "258". Shorter data yields an empty string.
        if (data.length > 26){
            return String.valueOf(((data[25] & 0xFF) * 256) + (data[26] & 0xFF));
        }
        else {
            return "";
        }    }

    public static String readMinor(byte[] data) {
        // The minor uses offsets 27 and 28 the same way and needs at least 29 bytes.
        if (data.length > 28){
            return String.valueOf(((data[27] & 0xFF) * 256) + (data[28] & 0xFF));
        }
        else {
            return "";
        }
    }

    /**
     * Keeps two maps keyed by pair number. machineMap holds every machine seen, so later records
     * for a pair extend the same object. machines holds only those with an identifier, becomes the
     * result, and keeps the order in which each pair first gained one.
     */
    public static synchronized ArrayList<BeaconMachine> groupByMachine(GalteroLoggerContext logContext, List<BeaconRecord> beaconList) {
        GalteroLoggerContext spanContext = GalteroLogger.newSpan(logContext, LogSpanName.ELABORATE_SERIAL_NUMBER.name(),null,0, Thread.currentThread().getStackTrace());

        Map<Integer, BeaconMachine> machines = new LinkedHashMap<>();
        Map<Integer, BeaconMachine> machineMap = new LinkedHashMap<>();
        ArrayList<BeaconRecord> beaconCopy = new ArrayList<>(beaconList);
        for (BeaconRecord rec : beaconCopy) {
            String major = rec.getMajor();
            String minor = rec.getMinor();
            String info = String.format("%s_%s_%s", rec.getAddress(), major, minor);
            GalteroLogger.logDebug(spanContext, "Analyzing beacon: {}", new ArrayList<>(Arrays.asList(info)), Thread.currentThread().getStackTrace());
            // the pair number is stored in bits 8-14 of the major
            Integer pairNumber = (Integer.valueOf(major) & 0x7F00) >> 8;

            // Example: major "1282" (0x0502) gives pair 5. The major must parse as a decimal int,
            // otherwise Integer.valueOf throws.
            BeaconMachine machine = machineMap.get(pairNumber);
            if (machine == null) {
                machine = new BeaconMachine();
                machine.setPairNumber(String.valueOf(pairNumber));
                // The machine's address comes from the first record of its pair, and later records
                // leave it unchanged.
                machine.setAddress(rec.getAddress());
            }

            machine.addBeacon(spanContext, major, minor);
            machineMap.put(pairNumber, machine);

            if (machine.getIdentifier() != null) {
                machines.put(pairNumber, machine);
                GalteroLogger.logDebug(spanContext, "Identifier found, add to machine list with pairNumber {}.", new ArrayList<>(Arrays.asList(pairNumber)),  Thread.currentThread().getStackTrace());
            }
        }

        GalteroLogger.spanSuccess(spanContext);

        return new ArrayList<BeaconMachine>(machines.values());
    }
}
