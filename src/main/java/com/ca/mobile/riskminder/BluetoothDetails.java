/*
 * Builds the Bluetooth part of the device DNA as a JSON object with two keys. getBluetoothDetails
 * asks the Bluetooth system service for its adapter. supported is whether an adapter exists.
 * enabled is the adapter's switch state, or the NotAvailable marker when it cannot be read.
 * getDisabledDetails puts one caller-given value under both keys instead. In both methods a JSON
 * failure is logged and rethrown as RMError with code 1007.
 */
package com.ca.mobile.riskminder;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bluetooth part of the device DNA: whether the device has a Bluetooth adapter and whether it is
 * switched on.
 */
public class BluetoothDetails {
    public static String supportedKey = "supported";
    public static String enabledKey = "enabled";

    /** Puts the given value under every Bluetooth key, for when Bluetooth may not be read. */
    public static JSONObject getDisabledDetails(Object value) throws RMError {
        try {
            return new JSONObject().put(supportedKey, value).put(enabledKey, value);
        } catch (JSONException e) {
            Logger.error("1007Exception while preparing String Object which binds all the device DNA details.", e);
            throw new RMError(e, 1007, "Exception while preparing String Object which binds all the device DNA details.");
        }
    }

    public JSONObject getBluetoothDetails(Context context) throws RMError {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing service and a device with no adapter both leave adapter null, and that is what
        // later makes supported false.
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        Object enabled = Constants.NotAvailable.VALUE;
        try {
            if (adapter != null) {
                enabled = adapter.isEnabled();
            }
        } catch (Exception e) {
            // A failure while reading the switch state is only logged at info level. enabled keeps
            // the marker and the object is still built.
            Logger.log("Exception while extracting the bluetooth details.", e);
        }
        try {
            // supported is computed from the adapter alone, so a present adapter whose state could
            // not be read gives supported true with enabled set to the marker.
            return new JSONObject().put(supportedKey, adapter != null).put(enabledKey, enabled);
        } catch (JSONException e) {
            Logger.error("1007Exception while preparing String Object which binds all the device DNA details.", e);
            throw new RMError(e, 1007, "Exception while preparing String Object which binds all the device DNA details.");
        }
    }
}
