package com.ca.mobile.riskminder;

/**
 * Markers for values the collector cannot read. All three are the same text, so that an
 * address left unread under one marker is recognised under the others: TelephonyDetails then
 * looks up the cell IP, and DeviceSignatureCollector reports it instead of the WiFi IP.
 */
public class Constants {
    public static class Unavailable {
        /**
         * This is a string, not a null reference, because JSONObject.put drops a key whose value
         * is null.
         */
        public static final String value = "null";
    }

    public static class NotAvailable {
        public static final Object VALUE = Unavailable.value;
    }

    public static class Placeholders {
        public static final Object UNKNOWN = Unavailable.value;
    }
}
