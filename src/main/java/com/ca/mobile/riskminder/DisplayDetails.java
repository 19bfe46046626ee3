package com.ca.mobile.riskminder;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import org.json.JSONObject;

/**This class is used internally to extract information related to the device's hardware display */
public class DisplayDetails {
	/**
	 * These are the JSON key names written by getDisplayDetails. Changing them changes the payload
	 * the receiver reads.
	 */
	public String displayIdKey = "displayId";
	public String widthKey = "width";
	public String heightKey = "height";
	public String orientationKey = "orientation";

	/**
	 * Return the point representing the dimension of physical dimensions of the
	 * screen excluding system decorations. The returned size can be adjusted
	 * for example, when using compatibility modes, based on the Resources used
	 * to get the metrics.
	 * 
	 * @return A {@link android.graphics.Point (w, h)} of the physical dimensions of the screen,
	 *         or null if the screen details could not be read
	 */

	public static Point getScreenSize(Context ctx) {
		// Stays null on any failure, so callers must check for null before reading x and y.
		Point size = null;
		try {
			Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			size = new Point();
			display.getSize(size);
		} catch (Exception e) {
			Logger.log("Exception while extracting the screen details.", e);
			size = null;
		}
		return size;
	}

	/**
	 * Return the JSON object containing Display details.
	 * */
	public JSONObject getDisplayDetails(Context context) throws RMError {

		JSONObject jsonObject = new JSONObject();
		// Orientation starts as Unavailable and keeps that value when no WindowManager is
		// returned. Width and height are set on every path below.
		String width, height, orientation = Constants.Unavailable.value;
		String displayId;

		try {
			try {

				/** Display details */
				Point size = getScreenSize(context);

				// A null size means getScreenSize already caught and logged a failure, so both
				// dimensions fall back to Unavailable together.
				if (size == null) {
					width = height = Constants.Unavailable.value;
				} else {
					width = String.valueOf(size.x);
					height = String.valueOf(size.y);
				}
			} catch (Exception e) {
				width = height = Constants.Unavailable.value;
				Logger.log("Exception while extracting the screen details.", e);
			}

			/** Orientation details: 0 for landscape, 1 for portrait */
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (wm != null) {
				android.view.Display display = wm.getDefaultDisplay();

				// ROTATION_90 and ROTATION_270 count as landscape (0); ROTATION_0 and ROTATION_180
				// count as portrait (1). The rotation is relative to the device's natural
				// orientation.
				if ((display.getRotation() != android.view.Surface.ROTATION_0) && (display.getRotation() != android.view.Surface.ROTATION_180)) {
					orientation = String.valueOf(0);

				} else {
					orientation = String.valueOf(1);
				}
			}

			/** get the Display Id for the current device */
			displayId = Build.DISPLAY;
			// Build.DISPLAY is the build's display label rather than a screen id; null or empty is
			// reported as the Unavailable marker so the key is never missing.
			if (displayId == null || displayId.isEmpty()) {
				displayId = Constants.Unavailable.value;
			}

			jsonObject.put( displayIdKey, displayId);
			jsonObject.put( widthKey, width);
			jsonObject.put( heightKey, height);
			jsonObject.put( orientationKey, orientation);
		} catch (Exception e) {
			final String errorMsg = "Exception while preparing String " + "Object which binds all the device DNA details.";
			Logger.log("1007" + errorMsg, e);
			// Any failure in this block, including JSONObject.put, is logged with code 1007 and
			// rethrown as RMError. No partial object is returned.
			throw new RMError(e, 1007, errorMsg);
		}
		/** return JSON object */
		return jsonObject;
	}
}
