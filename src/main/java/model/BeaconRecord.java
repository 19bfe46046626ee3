package model;

import java.util.Objects;

/**
 * One beacon heard by the scan: its major and minor (decimal text), estimated distance and the
 * advertiser's address. Two records are equal when address, major and minor are.
 */
public class BeaconRecord {
    private final String major;
    private final String minor;
    private final double distance;
    private final String address;

    public BeaconRecord(String major, String minor, double distance, String address) {
        this.major = major;
        this.minor = minor;
        this.distance = distance;
        this.address = address;
    }

    public String getMajor() { return major; }
    public String getMinor() { return minor; }
    public String getAddress() { return address; }

    @Override
    public boolean equals(Object o) {
        // distance is left out, so the same beacon heard at another distance counts as equal.
        // instanceof also rejects null.
        if (!(o instanceof BeaconRecord)) return false;
        BeaconRecord r = (BeaconRecord) o;
        return Objects.equals(address, r.address) && Objects.equals(major, r.major) && Objects.equals(minor, r.minor);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields of equals, so equal records hash alike.
        return Objects.hash(address, major, minor);
    }
}
