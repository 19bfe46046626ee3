/*
 * Builds the camera part of the device DNA as a JSON object with four keys. getCameraDetails
 * counts the camera ids listed by the camera2 service and asks the package manager about the
 * front-camera, camera and flash features. getDisabledDetails puts one caller-given value under
 * all four keys. JSON failures are logged and turned into RMError 1007.
 */
package com.ca.mobile.riskminder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Camera part of the device DNA: how many cameras there are, and whether a front camera, a back
 * camera and a flash are present.
 */
public class CameraDetails {
    public static String numberOfCamerasKey = "numberOfCameras";
    public static String frontCameraKey = "frontCamera";
    public static String backCameraKey = "backCamera";
    public static String flashKey = "flash";

    /** Puts the given value under every camera key, for when the camera may not be read. */
    public static JSONObject getDisabledDetails(Object value) throws RMError {
        try {
            return new JSONObject().put(numberOfCamerasKey, value).put(frontCameraKey, value)
                    .put(backCameraKey, value).put(flashKey, value);
        } catch (JSONException e) {
            Logger.error("1007Exception while preparing String Object which binds all the device DNA details.", e);
            throw new RMError(e, 1007, "Exception while preparing String Object which binds all the device DNA details.");
        }
    }

    public JSONObject getCameraDetails(Context context) throws RMError {
        // Stays the NotAvailable marker when the service is missing or listing the ids throws, so
        // the count key is present in every returned object.
        Object count = Constants.NotAvailable.VALUE;
        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager != null) {
                // The count is the length of the id list, so a service that lists two ids gives 2.
                count = cameraManager.getCameraIdList().length;
            }
        } catch (Exception e) {
            // A listing failure is only logged at info level; the feature checks below still run.
            Logger.log("Exception while extracting the camera details.", e);
        }
        PackageManager pm = context.getPackageManager();
        try {
            // backCamera comes from FEATURE_CAMERA, the feature for a camera facing away from the
            // screen. Only JSONException is caught around these feature queries.
            return new JSONObject().put(numberOfCamerasKey, count)
                    .put(frontCameraKey, pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
                    .put(backCameraKey, pm.hasSystemFeature(PackageManager.FEATURE_CAMERA))
                    .put(flashKey, pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));
        } catch (JSONException e) {
            Logger.error("1007Exception while preparing String Object which binds all the device DNA details.", e);
            throw new RMError(e, 1007, "Exception while preparing String Object which binds all the device DNA details.");
        }
    }
}
