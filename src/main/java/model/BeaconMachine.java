package model;

import com.almevik.galtero_bridge.galtero_logger.GalteroLogger;
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A machine found by its pair of beacons. Bits 8-14 of a beacon's major are the pair number; bit
 * 15 tells the part (0 = high, 1 = low), and the major's low byte with the 16-bit minor carry 24
 * bits of the serial number. The identifier (the decimal serial number) is known once both parts
 * were heard.
 */
public class BeaconMachine {
    private String pairNumber;
    private String address;
    private String identifier;
    private final Long[] parts = new Long[2];

    public void setPairNumber(String pairNumber) { this.pairNumber = pairNumber; }
    public void setAddress(String address) { this.address = address; }
    public String getPairNumber() { return pairNumber; }
    public String getAddress() { return address; }
    public String getIdentifier() { return identifier; }

    public void addBeacon(GalteroLoggerContext context, String major, String minor) {
        int m = Integer.parseInt(major);
        // Example: high part major 1, minor 0 gives 65536. Low part major 32768, minor 5 gives 5.
        // The identifier is (65536 << 24) | 5 = 1099511627781, which needs a long.
        parts[(m >> 15) & 1] = ((long) (m & 0xFF) << 16) | Integer.parseInt(minor);
        // A later beacon of the same part replaces it, and the identifier is then computed again.
        if (parts[0] != null && parts[1] != null) {
            identifier = String.valueOf((parts[0] << 24) | parts[1]);
            GalteroLogger.logDebug(context, "Machine {} has serial number {}", new ArrayList<>(Arrays.asList(pairNumber, identifier)), Thread.currentThread().getStackTrace());
        }
    }
}
