/*
 * Assembles one device-signature JSON from the other collectors and delivers it to a
 * ResponseListener, sometimes after waiting for a location fix. collect fills "deviceSignature"
 * with the system, screen, browser, wifi, telephony, camera, bluetooth and extra sections, then
 * picks an IP address. It then either answers at once or starts a LocationCollector. collect,
 * LocationCollector and TimeoutHandler all read and write the shared deviceJson field; a location
 * fix, a disabled provider or the timeout then sends the answer. Permission checks decide whether
 * each section holds real data or a placeholder filled with JSONObject.NULL.
 */
package com.ca.mobile.riskminder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSignatureCollector extends DeviceCollector {
    /**
     * Wait in milliseconds before the timeout handler answers without coordinates.
     */
    public static long TIMEOUT_MS = 3000;
    public Context context = null;
    public String deviceId = null;
    public LocationCollector locationCollector = null;
    /**
     * Rebuilt at the start of each collect call. The location callbacks serialize this field when
     * they fire, so a second collect before they answer changes what they send.
     */
    public JSONObject deviceJson = null;
    public TimeoutHandler handler = null;
    public CollectionMode mode = CollectionMode.DEFAULT;
    /**
     * Shared collector: getInstance creates it on the first call, and later calls return it
     * unchanged, ignoring their context and mode arguments.
     */
    public static DeviceCollector instance;
    public Object ipAddress = Constants.NotAvailable.VALUE;
    public CameraDetails cameraDetails;
    /**
     * When true, latitude and longitude are stored as "__SDK_DISABLED__" and no location fix is
     * awaited.
     */
    public boolean isSdkLocationDisabled = false;
    /**
     * Decides whether collect answers directly; false means the location callbacks or the timeout
     * will answer instead.
     */
    public boolean isLocationDone = false;

    public DeviceSignatureCollector(Context context, CollectionMode mode) {
        super();
        this.context = context;
        this.mode = mode;
        cameraDetails = new CameraDetails();
    }

    public static DeviceCollector getInstance(Context context, CollectionMode mode) {
        if (null == instance) {
            instance = new DeviceSignatureCollector(context, mode);
        }
        return instance;
    }

    @Override
    public void collect(ResponseListener listener) {
        deviceJson = new JSONObject();
        try {
            Object wifiIp = Constants.NotAvailable.VALUE;
            cameraDetails = new CameraDetails();
            //Main JSON Object
            JSONObject signatureJson = new JSONObject();
            deviceJson.put("deviceSignature", signatureJson);
            /**
             * Collecting data
             */
            deviceJson.getJSONObject("deviceSignature").put("collector", "Android");
            deviceJson.getJSONObject("deviceSignature").put("collectorVersion", getVersion());
            JSONObject systemDetails = new DeviceDetails().getDetails(context);
            deviceJson.getJSONObject("deviceSignature").put("system", systemDetails);

            JSONObject screenDetails = new DisplayDetails().getDisplayDetails(context);
            deviceJson.getJSONObject("deviceSignature").put("screen", screenDetails);

            JSONObject browserDetails = new JSONObject();
            // The runtime's default HTTP agent. Backslashes are removed and slashes become spaces,
            // so "A/B\C" becomes "A BC". A null agent is passed to put, which JSONObject treats as
            // removing the key.
            String userAgent = System.getProperty("http.agent");
            if (((userAgent != null) && (!userAgent.equalsIgnoreCase("")))) {
                userAgent = userAgent.replace("\\", "");
                userAgent = userAgent.replace("/", " ");
            }
            browserDetails.put("userAgent", userAgent);
            deviceJson.getJSONObject("deviceSignature").put("browser", browserDetails);

            JSONObject wifiDetails = null;
            JSONObject locationDetails = new JSONObject();

            // Without ACCESS_WIFI_STATE, createAllFields builds the wifi section from
            // JSONObject.NULL values with userEnabled false, and wifiIp stays the marker.
            if (context.getPackageManager().checkPermission("android.permission.ACCESS_WIFI_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                wifiDetails = new NetworkInfoCollector().getNetworkDetails(context);
                wifiDetails.put("userEnabled", true);
                deviceJson.getJSONObject("deviceSignature").put("wifi", wifiDetails);
                // Get WIFI IP
                wifiIp = NetworkInfoCollector.currentIpAddress;

            } else {
                // Pass NULL instead of WIFI Object
                wifiDetails = NetworkInfoCollector.createAllFields(JSONObject.NULL);
                wifiDetails.put("userEnabled", false);
                deviceJson.getJSONObject("deviceSignature").put("wifi", wifiDetails);
                Logger.debug("Mandatory Permission READ_WIFI_STATE is not given which returns wifi attributes as empty ");
            }

            TelephonyDetails telephonyDetailsObj = new TelephonyDetails();
            // The WiFi IP is passed in, and the mobile IP is read afterwards from the telephony
            // object's ipAddress field.
            JSONObject telephonyDetails = telephonyDetailsObj.getTelephonyDetails(context, wifiIp);
            deviceJson.getJSONObject("deviceSignature").put("telephony", telephonyDetails);

            // Get Mobile IP
            Object mobileIp = telephonyDetailsObj.ipAddress;

            JSONObject cameraDetails = null;
            // Camera data is read only with the CAMERA permission; otherwise a disabled
            // placeholder built from JSONObject.NULL is stored.
            if (context.getPackageManager().checkPermission("android.permission.CAMERA", context.getPackageName()) ==
                    PackageManager.PERMISSION_GRANTED){
                cameraDetails = this.cameraDetails.getCameraDetails(context);
                deviceJson.getJSONObject("deviceSignature").put("camera", cameraDetails);
            }
            else{
                cameraDetails = CameraDetails.getDisabledDetails(JSONObject.NULL);
                // -----Camera Details
                deviceJson.getJSONObject("deviceSignature").put("camera", cameraDetails);
            }

            JSONObject bluetoothDetails = null;
            // The same permission-or-placeholder choice applies to Bluetooth, using the BLUETOOTH
            // permission.
            if (context.getPackageManager().checkPermission("android.permission.BLUETOOTH", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                BluetoothDetails bluetoothDetailsObj = new BluetoothDetails();
                bluetoothDetails = bluetoothDetailsObj.getBluetoothDetails(context);
                deviceJson.getJSONObject("deviceSignature").put("bluetooth", bluetoothDetails);
            } else {
                // Pass NULL Object
                bluetoothDetails = BluetoothDetails.getDisabledDetails(JSONObject.NULL);
                //******Bluetooth Details
                deviceJson.getJSONObject("deviceSignature").put("bluetooth", bluetoothDetails);
            }

            // The account count and keyguard status go under "extra".
            AccountDetails accountDetailsObj = new AccountDetails();
            JSONObject accountDetails = accountDetailsObj.getAccountDetails(context);
            deviceJson.getJSONObject("deviceSignature").put("extra", accountDetails);

            //Checking for WIFI Enabled State and associating ip address with respect to it
            if (wifiIp.toString().equalsIgnoreCase("null")) {
                ipAddress = mobileIp;
            } else {
                ipAddress = wifiIp;
            }

            deviceJson.put("ipAddress",ipAddress);
            //******SDK Location Details
            int checkPermission = context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION",
                    context.getPackageName());

            // The SDK switch is checked first, so it overrides a granted permission. With the
            // permission, coordinates start as JSONObject.NULL and a LocationCollector is started.
            // Without it, they stay NULL and the answer is sent immediately.
            if (isSdkLocationDisabled) {
                locationDetails.put("latitude", "__SDK_DISABLED__"); //SDK disabled
                locationDetails.put("longitude", "__SDK_DISABLED__"); //SDK disabled
                isLocationDone = true;
            } else if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                locationDetails.put("latitude", JSONObject.NULL);
                locationDetails.put("longitude", JSONObject.NULL);
                isLocationDone = false;
                locationCollector = new LocationCollector(context, listener);
            } else {
                locationDetails.put("latitude", JSONObject.NULL);
                locationDetails.put("longitude", JSONObject.NULL);
                isLocationDone = true;
            }
            deviceJson.getJSONObject("deviceSignature").put("location", locationDetails);
            // Answers here only when no location wait is pending; otherwise LocationCollector or
            // TimeoutHandler answers later.
            if (isLocationDone) {
                listener.onResponse(deviceJson.toString(), null);
            }
        } catch (JSONException e) {
            Logger.error("1007" + "Exception while preparing String Object which binds all the device DNA details.", e);
            listener.onResponse(deviceJson.toString(), new RMError(e, 1007,
                    "Exception while preparing String Object which binds all the device DNA details."));
        } catch (RMError e) {
            listener.onResponse(deviceJson.toString(), e);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResponse(deviceJson.toString(), new RMError(e, 1007,
                    "Exception while preparing String Object which binds all the device DNA details."));
        }
    }


    public String getVersion() {
        return "8.2.4.1";
    }

    /**
     * Waits for a single location fix and answers the callback with coordinates written into
     * deviceJson. The constructor queues the timeout message before requesting updates, so the
     * timeout is armed even when the request then throws.
     */
    public class LocationCollector implements LocationListener {

        public ResponseListener callback;
        public int requestCode;
        public LocationManager locationManager = null;
        /**
         * Cleared once a fix or a disabled provider has answered; the timeout handler answers only
         * while this is still true.
         */
        public boolean active = true;

        public LocationCollector(Context context, ResponseListener callback) {
            try {
                this.callback = callback;
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                /**
                 * Set timeout for handler so that waiting location updates are stopped after some time
                 */
                Message msg = new Message();
                // The current time truncated to int tags this collector's timeout message, which
                // carries the collector, so each timeout answers its own collector.
                this.requestCode = (int) System.currentTimeMillis();
                msg.what = this.requestCode;
                msg.obj = this;
                // new Handler() binds to the calling thread's Looper, so this constructor needs a
                // thread that has one. Otherwise the exception is caught and logged, and no
                // timeout is armed. It also replaces the outer handler, so the newest collector
                // owns it.
                DeviceSignatureCollector.this.handler = new TimeoutHandler();
                DeviceSignatureCollector.this.handler.sendMessageDelayed(msg, TIMEOUT_MS);

                // Uses the network provider when data is connected and GPS otherwise, with a
                // minimum of 15000 ms and 100 m between updates; only the first non-null fix is
                // used.
                if (ConnectivityChecker.isDataConnected(DeviceSignatureCollector.this.context)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15000, 100, this);
                } else {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000, 100, this);
                }
            } catch (SecurityException securityException) {
                Logger.debug("Location Required Permissions are not given");
            } catch (Exception exception) {
                Logger.error("1003" + "Exception while extracting Location Details", exception);
            }
        }

        public boolean isActive() {
            return this.active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        @Override
        public void onLocationChanged(Location location) {

            // A null location is ignored, leaving the timeout to answer.
            if (location != null) {
                try {
                    Logger.debug("GPS Info:" + "Latitude:" + location.getLatitude() + "," + "Longitude:" + location.getLongitude());
                    // Stopping updates, clearing active and removing the queued timeout before
                    // answering keeps the timeout from sending a second response for this
                    // collector.
                    this.removeUpdates();
                    this.setActive(false);
                    // Cancel the pending timeout message.
                    DeviceSignatureCollector.this.handler.removeMessages(this.requestCode, this);

                    // Writes into the location object that collect already stored, so putting it
                    // back stores the same object.
                    JSONObject locationDetails = deviceJson.getJSONObject("deviceSignature").getJSONObject(
                            "location");
                    locationDetails.put("latitude", location.getLatitude());
                    locationDetails.put("longitude", location.getLongitude());
                    deviceJson.getJSONObject("deviceSignature").put("location", locationDetails);

                    Logger.debug("****on location changed");
                    callback.onResponse(deviceJson.toString(), null);
                } catch (Exception exception) {
                    Logger.error("1003" + "Exception while extracting Location Details", exception);
                    callback.onResponse(deviceJson.toString(), new RMError(exception, 1003,
                            "Exception while extracting Location Details"));
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // When the requested provider is turned off, the wait ends and the answer goes out
            // with the location values collect stored, JSONObject.NULL.
            try {
                Logger.debug("Risk Minder GPS Information: GPS Provider is Disabled");
                this.removeUpdates();
                this.setActive(false);
                DeviceSignatureCollector.this.handler.removeMessages(this.requestCode, this);
                callback.onResponse(deviceJson.toString(), null);
            } catch (Exception exception) {
                Logger.error("1003" + "Exception while extracting Location Details", exception);
                callback.onResponse(deviceJson.toString(), new RMError(exception, 1003,
                        "Exception while extracting Location Details"));
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.debug("Risk Minder GPS Information:GPS Provider is Enabled ");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.debug("Risk Minder GPS Information:GPS status has been changed.");
        }

        public final void removeUpdates() {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * As an inner class, it serializes the outer deviceJson as it stands when the timeout fires.
     */
    @SuppressLint("HandlerLeak")
    public class TimeoutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // It acts for the message's own collector while that collector is still active, and
            // sends the JSON with null coordinates.
            LocationCollector collector = (LocationCollector) msg.obj;
            if (null != collector && msg.what == collector.requestCode && collector.isActive()) {
                // Stopping updates here prevents a later fix from answering a second time. The
                // active flag is left unchanged on this path.
                collector.removeUpdates();
                collector.callback.onResponse(deviceJson.toString(), null);
            }
            super.handleMessage(msg);
        }
    }
}
