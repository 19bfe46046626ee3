/*
 * Gathers system facts into one JSONObject kept in the details field. These include the platform
 * level, Android ID, Build fields, locale, radio version, process name, root status, time zone,
 * ADB setting, data-partition size, total RAM and CPU core count. Text values that are null or
 * empty are replaced with the not-available marker, and the FeatureFlag switches can turn some
 * items into "__SDK_DISABLED__". getDetails writes entries in a fixed order and calls
 * collectHardDisk, which writes into the same details instance. A JSONException is rethrown as
 * RMError 1007; other exceptions end collection and return whatever was gathered so far.
 */
package com.ca.mobile.riskminder;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import java.io.File;
import java.io.FileFilter;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDetails {

    /**
     * Created once per instance, so running getDetails twice on one instance overwrites the same
     * keys in the same object.
     */
    public JSONObject details;
    /**
     * Key names for the output JSON. They are static and not final, so changing one affects every
     * later call.
     */
    public static String LOCALE_KEY = "locale";
    public static String ANDROID_ID_KEY = "androidId";
    public static String OS_VERSION_KEY = "osVersion";
    public static String DEVICE_NAME_KEY = "deviceName";
    public static String MODEL_KEY = "model";
    public static String BOARD_KEY = "board";
    public static String BRAND_KEY = "brand";
    public static String HOST_KEY = "host";
    public static String ID_KEY = "id";
    public static String TYPE_KEY = "type";
    public static String USER_KEY = "user";
    public static String CPU_ABI_KEY = "cpuAbi";
    public static String CPU_ABI2_KEY = "cpuAbi2";
    public static String HARDWARE_KEY = "hardware";
    public static String MANUFACTURER_KEY = "manufacturer";
    public static String PROCESS_NAME_KEY = "processName";
    public static String SERIAL_KEY = "serial";
    public static String TAGS_KEY = "tags";
    public static String RADIO_KEY = "radio";
    public static String PLATFORM_KEY = "platform";
    public static String SYSTEM_NAME_KEY = "systemName";
    public static String JAIL_BROKEN_KEY = "jailBroken";
    public static String DEBUGGER_ATTACHED_KEY = "debuggerAttached";
    public static String PROCESSOR_COUNT_KEY = "numberOfProcessors";
    public static String TIME_ZONE_KEY = "timeZone";
    public static String TOTAL_DISK_SPACE_KEY = "totalDiskSpace";
    public static String TOTAL_MEMORY_KEY = "totalMemory";
    /**
     * Android ID, disk size and memory size from the latest run, held statically and overwritten
     * each time. Disk and memory are stored as megabyte strings.
     */
    public static Object androidIdValue;
    public static Object diskSpaceValue;
    public static Object memoryValue;
    /**
     * Count of cpuN entries from the latest successful CPU scan; it keeps its previous value when
     * the scan throws.
     */
    public static int cpuCount;

    public DeviceDetails() {
        this.details = new JSONObject();
    }

    /**
     * Delegates to RootDetector and adds only a debug log line.
     */
    public static boolean isRooted(Context context) {
        Logger.debug("Check if device is rooted");
        return RootDetector.isRooted(context);
    }

    public JSONObject getDetails(Context context) throws RMError {
        // Changed only by the ADB check below; it stays false when that check is disabled or
        // throws.
        boolean debugFlag = false;
        Logger.debug("Get device details ...");
        try {
            Logger.debug("get device identifier.");

            // Joins the word Android and the API level, so SDK_INT 29 gives "Android29".
            details.put(PLATFORM_KEY, "Android" + Build.VERSION.SDK_INT);

            // A null or empty ID falls back to the marker, so the key is written even when no ID
            // exists.
            androidIdValue = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidIdValue == null || androidIdValue.toString().isEmpty()) {
                androidIdValue = Constants.NotAvailable.VALUE;
            }
            details.put(ANDROID_ID_KEY, androidIdValue);

            // OS Version Information
            Logger.debug("get Android build version");

            // Each Build field below follows the same steps: read it, replace null or empty with
            // the marker, then put it under its key.
            Object osVersion = Build.VERSION.RELEASE;
            if (osVersion == null || osVersion.toString().isEmpty()) {
                osVersion = Constants.NotAvailable.VALUE;
            }
            details.put(OS_VERSION_KEY, osVersion);

            Logger.debug("get Android device");
            Object deviceName = Build.DEVICE;
            if (deviceName == null || deviceName.toString().isEmpty()) {
                deviceName = Constants.NotAvailable.VALUE;
            }
            details.put(DEVICE_NAME_KEY, deviceName);

            Logger.debug("get Android model");
            Object model = Build.MODEL;
            if (model == null || model.toString().isEmpty()) {
                model = Constants.NotAvailable.VALUE;
            }
            details.put(MODEL_KEY, model);

            Logger.debug("get Android board info");
            Object board = Build.BOARD;
            if (board == null || board.toString().isEmpty()) {
                board = Constants.NotAvailable.VALUE;
            }
            details.put(BOARD_KEY, board);

            Logger.debug("get Android device brand info");
            Object brand = Build.BRAND;
            if (brand == null || brand.toString().isEmpty()) {
                brand = Constants.NotAvailable.VALUE;
            }
            details.put(BRAND_KEY, brand);

            Logger.debug("get Android build host info");
            Object host = Build.HOST;
            if (host == null || host.toString().isEmpty()) {
                host = Constants.NotAvailable.VALUE;
            }
            details.put(HOST_KEY, host);

            Logger.debug("get Android build ID");
            Object id = Build.ID;
            if (id == null || id.toString().isEmpty()) {
                id = Constants.NotAvailable.VALUE;
            }
            details.put(ID_KEY, id);

            Logger.debug("get Android build type");
            Object type = Build.TYPE;
            if (type == null || type.toString().isEmpty()) {
                type = Constants.NotAvailable.VALUE;
            }
            details.put(TYPE_KEY, type);

            Logger.debug("get Android build user info");
            Object user = Build.USER;
            if (user == null || user.toString().isEmpty()) {
                user = Constants.NotAvailable.VALUE;
            }
            details.put(USER_KEY, user);

            Logger.debug("get CPU details");
            Object cpuAbi = Build.CPU_ABI;
            if (cpuAbi == null || cpuAbi.toString().isEmpty()) {
                cpuAbi = Constants.NotAvailable.VALUE;
            }
            details.put(CPU_ABI_KEY, cpuAbi);

            Object cpuAbi2 = Build.CPU_ABI2;
            if (cpuAbi2 == null || cpuAbi2.toString().isEmpty()) {
                cpuAbi2 = Constants.NotAvailable.VALUE;
            }
            details.put(CPU_ABI2_KEY, cpuAbi2);

            Logger.debug("get device hardware details");
            Object hardware = Build.HARDWARE;
            if (hardware == null || hardware.toString().isEmpty()) {
                hardware = Constants.NotAvailable.VALUE;
            }
            details.put(HARDWARE_KEY, hardware);

            Object manufacturer = Build.MANUFACTURER;
            if (manufacturer == null || manufacturer.toString().isEmpty()) {
                manufacturer = Constants.NotAvailable.VALUE;
            }
            details.put(MANUFACTURER_KEY, manufacturer);
            Logger.debug("device manufacturer: " + manufacturer);

            Logger.debug("get Android build serial number");
            Object serial = Build.SERIAL;
            if (serial == null || serial.toString().isEmpty()) {
                serial = Constants.NotAvailable.VALUE;
            }
            details.put(SERIAL_KEY, serial);

            Logger.debug("get Android build TAG info");
            Object tags = Build.TAGS;
            if (tags == null || tags.toString().isEmpty()) {
                tags = Constants.NotAvailable.VALUE;
            }
            details.put(TAGS_KEY, tags);

            // Radio and locale start as the disabled marker and are replaced only when their flag
            // is on. Both are put after both are resolved, so an exception while reading the
            // locale also leaves out the radio entry.
            Object radio = "__SDK_DISABLED__";
            if (FeatureFlag.RADIO.isEnabled) {
                radio = Build.getRadioVersion();
                if (radio == null || radio.toString().isEmpty()) {
                    radio = Constants.NotAvailable.VALUE;
                }
            }
            Object locale = "__SDK_DISABLED__";
            if (FeatureFlag.LOCALE.isEnabled) {
                // The display name is rendered in the default locale's language, for example
                // "English (United States)".
                locale = context.getResources().getConfiguration().locale.getDisplayName();
                if (locale == null || locale.toString().isEmpty()) {
                    locale = Constants.NotAvailable.VALUE;
                }
            }

            details.put(LOCALE_KEY, locale);
            details.put(RADIO_KEY, radio);

            Logger.debug("get process details...");
            // Process details
            String processName = context.getApplicationInfo().processName;
            details.put(PROCESS_NAME_KEY, processName);
            Logger.debug("get OS details");
            details.put(SYSTEM_NAME_KEY, "Android OS");
            // Jailbroken details
            boolean isroot = DeviceDetails.isRooted(context);
            details.put(JAIL_BROKEN_KEY, isroot);// flag to indicate whether the
            // device is rooted or not
            Object timezone = TimeZone.getDefault().getID();
            if (timezone == null || timezone.toString().isEmpty()) {
                timezone = Constants.NotAvailable.VALUE;
            }
            details.put(TIME_ZONE_KEY, timezone);

            Logger.debug("Check if debugger is attached to the device ...");
            // Reads the ADB_ENABLED setting with a default of 0. Only the value 1 gives true; any
            // other value, including a missing setting, gives false.
            if (FeatureFlag.DEBUGGER_ATTACHED.isEnabled) {
                try {
                    int value = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
                    debugFlag = (value == 1);
                    details.put(DEBUGGER_ATTACHED_KEY, debugFlag);
                } catch (Exception e) {
                    Logger.error("Exception while extracting the devie details.", e);
                    details.put(DEBUGGER_ATTACHED_KEY, Constants.NotAvailable.VALUE);
                }
            } else {
                Logger.debug("Exception while extracting the devie details.");
                details.put(DEBUGGER_ATTACHED_KEY, "__SDK_DISABLED__");
            }
            // HardDisk Details
            File dataDirectory = Environment.getDataDirectory();
            new StatFs(dataDirectory.getPath());
            // Adds totalDiskSpace to the same details object. StatFs errors are handled inside
            // collectHardDisk, but a JSONException from its fallback put propagates to the outer
            // catch.
            collectHardDisk();

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            try {

                Logger.debug("get memory details ...");

                if (activityManager != null) {
                    activityManager.getMemoryInfo(mi);
                    // Converts bytes to whole megabytes by dividing by 0x100000 (1,048,576); for
                    // example, 4,294,967,296 bytes gives 4096. The static copy is a String, while
                    // the JSON entry is a long.
                    memoryValue = Long.toString(mi.totalMem / 0x100000L);
                    details.put(TOTAL_MEMORY_KEY, mi.totalMem / 0x100000L);
                } else {
                    details.put(TOTAL_MEMORY_KEY, Constants.NotAvailable.VALUE);
                }

            } catch (Exception ex) {
                Logger.exception("Exception while extracting Memory Details", ex);
                details.put(TOTAL_MEMORY_KEY, Constants.NotAvailable.VALUE);
            }

            // collecting the number of cpu cores:
            Logger.debug("get number of CPU cores...");
            try {
                File dir = new File("/sys/devices/system/cpu/");
                // Counts entries named cpu followed by digits, so cpu0 through cpu7 gives 8 and
                // names such as cpufreq are skipped. If listFiles returns null, reading
                // files.length throws and the marker is stored instead.
                File[] files = dir.listFiles(new CpuFileFilter());
                cpuCount = files.length;
                details.put(PROCESSOR_COUNT_KEY, cpuCount);

            } catch (Exception e) {
                Logger.exception("Exception while extracting Processor Details", e);
                details.put(PROCESSOR_COUNT_KEY, Constants.NotAvailable.VALUE);
            }
        } catch (JSONException e) {
            Logger.exception("1007" + "Exception while preparing String Object which binds all the device DNA details.", e);
            throw new RMError(e, 1007, "Exception while preparing String Object which binds all the device DNA details.");
        } catch (Exception e) {
            Logger.exception("Exception while extracting the devie details.", e);
        }
        return details;
    }


    /**
     * Pattern.matches requires the whole name to fit, so "cpu10" passes while "cpu0a" and "cpu" do
     * not.
     */
    public class CpuFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            //Check if filename is "cpu", followed by one or more digits
            if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                return true;
            }
            return false;
        }
    }

    /**
     * Switches for optional items. All three start enabled, and a disabled one stores
     * "__SDK_DISABLED__" under its key.
     */
    public enum FeatureFlag {

        /**
         * Flag <code>LOCALE</code> is used to set locale Information
         */
        LOCALE(true),

        /**
         * Flag <code>RADIO</code> is used to set radio Information
         */
        RADIO(true),

        /**
         * Flag <code>DEBUGGER_ATTACHED</code> is used to set debugger Information
         */
        DEBUGGER_ATTACHED(true);

        /**
         * Indicates whether processing of extracting this information is enabled
         */
        boolean isEnabled;

        /**
         * @param isEnabled Set {@code 'true'} is extracting information is enabled, {@code 'false'} otherwise
         */
        FeatureFlag(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }
    }

    /**
     * TargetApi only suppresses the lint check; the long-returning StatFs methods used here exist
     * from API 18.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final void collectHardDisk() throws JSONException {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // Partition size is block size times block count, then whole megabytes. For example,
            // 4096-byte blocks × 7,812,500 blocks = 32,000,000,000 bytes, which divided by
            // 1,048,576 gives 30517.
            long total = statFs.getBlockSizeLong() * statFs.getBlockCountLong();
            diskSpaceValue = Long.toString(total / (0x100000L));
            details.put(TOTAL_DISK_SPACE_KEY, diskSpaceValue);
        } catch (Exception exception) {
            Logger.warn("Exception while extracting Hard Disk Details");
            details.put(TOTAL_DISK_SPACE_KEY, Constants.NotAvailable.VALUE);
        }
    }
}
