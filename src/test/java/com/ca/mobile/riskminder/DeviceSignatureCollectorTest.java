/*
 * Tests device-signature collection: DeviceSignatureCollector gathering every section into one
 * JSON answer, with and without a location, and the detail classes that read single parts of the
 * device. Robolectric shadows set the state each test reads, and the main looper is idled by hand
 * to deliver location updates and fire the collector's timeout. Answers arrive through a callback
 * that the collect helpers append to a list, so tests count answers and read their JSON
 * afterwards. With location permission a collect waits for a network location or for TIMEOUT_MS,
 * whichever comes first; without it the answer comes at once.
 */
package com.ca.mobile.riskminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

/** Device DNA: the whole collection with its location paths, then the partial collectors. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSignatureCollectorTest {
    Application app;
    /**
     * Answers from collect() land here in arrival order; signature() reads them by index.
     */
    final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the shared collector so none built in an earlier test carries over.
        DeviceSignatureCollector.instance = null;
    }

    void collect() {
        collect(answers);
    }

    void collect(List<String> into) {
        // The network provider is enabled before each collect so a location request can be made on
        // it; the updates the tests simulate come from that provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // getInstance returns the shared collector, so several collects in one test go through the
        // same object, each with its own callback.
        DeviceSignatureCollector.getInstance(app, DeviceCollector.CollectionMode.DEFAULT)
                .collect((json, error) -> {
                    // Every answer in these tests must come without an error.
                    assertNull(error);
                    into.add(json);
                });
    }

    JSONObject signature(int answer) throws Exception {
        return new JSONObject(answers.get(answer)).getJSONObject("deviceSignature");
    }

    @Test
    public void collectSendsEverySectionWithTheLocationFix() throws Exception {
        collect();
        // Nothing arrives before a location or the timeout.
        assertTrue(answers.isEmpty());

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(45.07);
        fix.setLongitude(7.68);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The update reaches the collector on the main looper, so idling it delivers the answer.
        ShadowLooper.idleMainLooper();

        assertEquals(1, answers.size());
        JSONObject signature = signature(0);
        assertEquals("8.2.4.1", signature.getString("collectorVersion"));
        for (String section : new String[] {"system", "screen", "browser", "wifi", "telephony", "camera", "bluetooth", "extra"})
            assertTrue(section, signature.getJSONObject(section).length() > 0 || section.equals("browser"));
        assertEquals("Android OS", signature.getJSONObject("system").getString("systemName"));
        assertTrue(signature.getJSONObject("wifi").getBoolean("userEnabled"));
        assertEquals(45.07, signature.getJSONObject("location").getDouble("latitude"), 1e-9);
        // The IP address sits at the top of the answer, beside deviceSignature rather than inside
        // it.
        assertTrue(new JSONObject(answers.get(0)).has("ipAddress"));

        // The fix cancelled the timeout.
        ShadowLooper.idleMainLooper(DeviceSignatureCollector.TIMEOUT_MS, TimeUnit.MILLISECONDS);
        assertEquals(1, answers.size());
    }

    @Test
    public void collectAnswersWithoutLocationAfterTheTimeout() throws Exception {
        collect();
        // One millisecond short of the timeout nothing has come; the final millisecond fires it.
        ShadowLooper.idleMainLooper(DeviceSignatureCollector.TIMEOUT_MS - 1, TimeUnit.MILLISECONDS);
        assertTrue(answers.isEmpty());

        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(1, answers.size());
        // Without a location, latitude is present but null.
        assertTrue(signature(0).getJSONObject("location").isNull("latitude"));
    }

    @Test
    public void eachOfSeveralCollectsIsAnsweredOnce() throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        String[] granted = info.requestedPermissions;
        // With the app requesting no permissions, this collect answers at once, as the
        // permission-less test below also shows.
        info.requestedPermissions = new String[0];
        collect();
        assertEquals(1, answers.size());

        // With the permission granted since, the next collects wait for their own fix or timeout.
        info.requestedPermissions = granted;
        List<String> first = new ArrayList<>(), second = new ArrayList<>(), third = new ArrayList<>();
        collect(first);
        assertTrue(first.isEmpty());
        // Clearing the active network and enabling GPS change the state between collects; one
        // answer per collect is still expected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        collect(second);
        shadowOf(locations).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
        ShadowLooper.idleMainLooper();
        // The single location answers first; second may be answered by it or by the timeout, and
        // only one answer per list is checked.
        assertEquals(1, first.size());
        collect(third);
        // After the timeout each pending collect has had exactly one answer, and the earlier
        // answers list has not grown.
        ShadowLooper.idleMainLooper(DeviceSignatureCollector.TIMEOUT_MS, TimeUnit.MILLISECONDS);
        assertEquals(1, first.size());
        assertEquals(1, second.size());
        assertEquals(1, third.size());
        assertEquals(1, answers.size());
    }

    @Test
    public void aFailingCollectionAnswersWithItsError() {
        Context failing = new ContextWrapper(app) {
            @Override
            public PackageManager getPackageManager() {
                throw new IllegalStateException("package manager gone");
            }
        };
        List<RMError> errors = new ArrayList<>();
        // Built directly rather than through getInstance, so it uses the failing context; the
        // package manager's exception becomes an RMError with code 1007.
        new DeviceSignatureCollector(failing, DeviceCollector.CollectionMode.DEFAULT).collect((json, error) -> errors.add(error));
        assertEquals(1007, errors.get(0).getCode());
    }

    @Test
    public void collectWithoutPermissionsAnswersAtOnceWithEmptyFields() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];

        collect();

        assertEquals(1, answers.size());
        JSONObject signature = signature(0);
        // Sections still appear, but their permission-gated fields are null or false, and the
        // account count is replaced by the not-available marker.
        assertTrue(signature.getJSONObject("location").isNull("latitude"));
        assertFalse(signature.getJSONObject("wifi").getBoolean("userEnabled"));
        assertTrue(signature.getJSONObject("wifi").isNull("connected"));
        assertTrue(signature.getJSONObject("camera").isNull("frontCamera"));
        assertTrue(signature.getJSONObject("bluetooth").isNull("enabled"));
        assertEquals(Constants.NotAvailable.VALUE, signature.getJSONObject("extra").get("account"));
    }

    @Test
    public void deviceTelephonyCameraAndBluetoothDetailsReadTheDevice() throws Exception {
        // Build tags "test-keys" mark the device as jail-broken, and an empty build type is
        // reported as not available.
        ShadowBuild.setTags("test-keys");
        ShadowBuild.setType("");
        JSONObject system = new DeviceDetails().getDetails(app);
        assertTrue(system.getBoolean("jailBroken"));
        assertEquals(Constants.NotAvailable.VALUE, system.get("type"));

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setNetworkOperator("22201");
        JSONObject telephony = new TelephonyDetails().getTelephonyDetails(app, "192.168.1.20");
        assertEquals("LTE", telephony.getString("networkType"));
        assertEquals("GSM", telephony.getString("phoneType"));
        // The operator string "22201" splits into its first three digits as country code and the
        // rest as network code.
        assertEquals("222", telephony.getString("carrierMobileCountryCode"));
        assertEquals("01", telephony.getString("carrierMobileNetworkCode"));
        // The IP address passed in is echoed as the cell address.
        assertEquals("192.168.1.20", telephony.getString("cellIpAddress"));

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        assertTrue(new CameraDetails().getCameraDetails(app).getBoolean("frontCamera"));

        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        assertTrue(new BluetoothDetails().getBluetoothDetails(app).getBoolean("enabled"));
    }

    @Test
    public void wifiAccountAndConnectivityDetailsReadTheDevice() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x1401A8C0;
        dhcp.netmask = 0x00FFFFFF;
        dhcp.gateway = 0x0101A8C0;
        shadowOf(wifi).setDhcpInfo(dhcp);
        JSONObject network = new NetworkInfoCollector().getNetworkDetails(app);
        assertEquals("192.168.1.20", network.getString("ipAddress"));
        assertEquals("255.255.255.0", network.getString("netmaskAddress"));
        assertEquals("192.168.1.1", network.getString("gatewayAddress"));
        assertEquals("192.168.1.255", network.getString("broadcastAddress"));

        shadowOf(AccountManager.get(app)).addAccount(new Account("ada", "com.example"));
        // The account field counts accounts, here the single one just added.
        assertEquals(1, new AccountDetails().getAccountDetails(app).getInt("account"));

        assertTrue(ConnectivityChecker.isDataConnected(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the device reports no data connection.
        assertFalse(ConnectivityChecker.isDataConnected(app));
    }
}
