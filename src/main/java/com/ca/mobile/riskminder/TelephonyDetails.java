package com.ca.mobile.riskminder;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

/** This class is used internally to extract information related to the host's telephony identifiers. These details includes network specific parameters. */
public class TelephonyDetails {

	/**
	 * Holds the IPv4 address of the latest getTelephonyDetails call: the one it was given, else the
	 * one it looked up.
	 */
	public Object ipAddress = Constants.Unavailable.value;

	public static Object cachedImei;

	/**
	 * Enumeration of telephony features those are mandated to be enabled under
	 * profiling feature. Here, we can add or modify the enumerations as and when
	 * required.
	 * */
	public enum TelephonyFeature {
		/**
		 * Each constant carries a mutable isEnabled flag that defaults to true. Since enum
		 * constants are singletons, changing a flag affects every later call in the process.
		 */
		CARRIER_NAME, IS_ROAMING_NETWORK, CARRIER_ISO_COUNTRY_CODE,
		NETWORK_TYPE, SIM_OPERATOR_NAME, CARRIER_MOBILE_COUNTRY_CODE,
		CARRIER_MOBILE_NETWORK_CODE, SIM_ISO_COUNTRY_CODE,
		PHONE_TYPE;
		boolean isEnabled = true;

		TelephonyFeature() {
		}

	}

	/**
	 * This is used to get the IMEI number of the device from TelephonyManager instance
	 * 
	 * @param 	context 	{@link android.content.Context}
	 * @return 	IMEI Number. Returns Unavailable if not given mandatory permissions
	 */

	public static Object getImei(Context context) {
		Object imei = Constants.Unavailable.value;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				// This can return null; getTelephonyDetails replaces null or empty with
				// Unavailable.
				imei = telephonyManager.getImei();
			}
		} catch (SecurityException e) {
			Logger.log("READ_PHONE_STATE Mandatory permissions are not given");
		} catch (Exception e) {
			Logger.log("Exception while extracting IMEI Number");
		}
		return imei;
	}

	/**
	 * This is used to get the Network type of the device by Telephony Manager
	 * instance
	 * 
	 * @param context
	 * @return Object representing Network Type
	 */
	public static Object getNetworkType(Context context) {
		Object networkType;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_CDMA:
				networkType = "CDMA: Either IS95A or IS95B";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				networkType = "EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				networkType = " eHRPD ";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				networkType = "GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				networkType = "LTE";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				networkType = "HSDPA ";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				networkType = "HSPA ";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				networkType = "HSPA+ ";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				networkType = "HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				networkType = "iDEN";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				networkType = "UMTS";
				break;
			default:
				networkType = "UNKNOWN";
			}
		} else {
			// No TelephonyManager means no type can be read; the log line records that, although
			// no exception is thrown.
			networkType = Constants.Unavailable.value;
			Logger.log("Exception while extracting the telephony details.");
		}
		return networkType;
	}

	/**
	 * Used to get the phone type of the device by Telephony Manager instance
	 * 
	 * @param context 	{@link android.content.Context}
	 * @return Object 	representing Phone Type i.e., CDMA, GSM, SIP or NONE
	 */
	public static Object getPhoneType(Context context) {
		Object phoneType;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			switch (telephonyManager.getPhoneType()) {
			case TelephonyManager.PHONE_TYPE_CDMA:
				phoneType = "CDMA";
				break;
			case TelephonyManager.PHONE_TYPE_GSM:
				phoneType = "GSM";
				break;
			case TelephonyManager.PHONE_TYPE_SIP:
				phoneType = "SIP";
				break;
			case TelephonyManager.PHONE_TYPE_NONE:
				phoneType = "NONE";
				break;
			// Any phone type value outside the four listed constants is reported as Unavailable.
			default:
				phoneType = Constants.Unavailable.value;
				break;
			}
		} else {
			phoneType = Constants.Unavailable.value;
		}
		return phoneType;
	}

	/**
	 * Used to get the Mobile data connection's IP address
	 * 
	 * @return 	Mobile data connection's IP address
	 */
	public final Object getIpAddress() {
		Object ip = Constants.Unavailable.value;
		try {
			for (Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface
					.getNetworkInterfaces(); enumNetworkInterfaces
					.hasMoreElements();) {
				NetworkInterface networkInterface = enumNetworkInterfaces
						.nextElement();
				for (Enumeration<InetAddress> enumInetAddress = networkInterface
						.getInetAddresses(); enumInetAddress.hasMoreElements();) {
					InetAddress inetAddress = enumInetAddress.nextElement();
					// Loopback addresses are skipped. Every later IPv4 address overwrites the
					// earlier one, so the last non-loopback IPv4 across all interfaces is
					// returned, for example wlan0's address if it is listed after rmnet0. IPv6
					// addresses are ignored.
					if (inetAddress.isLoopbackAddress()) {
						continue;
					}
					if (inetAddress instanceof Inet4Address) {
						ip = inetAddress.getHostAddress();
					}
				}
			}
		} catch (SecurityException e) {
			Logger.log("INTERNET Mandatory permissions are not given", e);
		} catch (Exception e) {
			Logger.log(
					"Exception while extracting Mobile Data Connection Information",
					e);
		}
		return ip;
	}

	/**
	 * Return the {@link org.json.JSONObject} containing Telephony details.
	 * 
	 * @param 	context 	{@link android.content.Context}
	 * @param 	currentIP	String representing the current IP of the device
	 * @return 	{@link org.json.JSONObject}
	 */
	public JSONObject getTelephonyDetails(Context context, Object currentIP)
			throws RMError {
	 

      
		JSONObject jsonObject = new JSONObject();
		Object carrierIsoCountryCode, carrierMobileCountryCode, phoneType, networkType, carrierName, carrierMobileNetworkCode, isRoamingNetwork, simIsoCountryCode, simOperatorName, simSerialNumber, subscriberId, imei;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			/** Get ISO two-letter Country Code for the mobile network */
			if (TelephonyFeature.CARRIER_ISO_COUNTRY_CODE.isEnabled) {
				if (telephonyManager != null) {
					carrierIsoCountryCode = telephonyManager
							.getNetworkCountryIso();
					if (carrierIsoCountryCode == null
							|| carrierIsoCountryCode.toString().isEmpty()) {
						carrierIsoCountryCode = Constants.Unavailable.value;
					}
				} else {
					carrierIsoCountryCode = Constants.Unavailable.value;
				}
			} else {
				// Every feature whose isEnabled flag is false reports "__SDK_DISABLED__" instead
				// of a value, so the JSON always contains every key.
				carrierIsoCountryCode = "__SDK_DISABLED__";
			}

			/** NetworkOperatorName */
			if (TelephonyFeature.CARRIER_NAME.isEnabled) {
				if (telephonyManager != null) {
					carrierName = telephonyManager.getNetworkOperatorName();
					if (carrierName == null
							|| carrierName.toString().isEmpty()) {
						carrierName = Constants.Unavailable.value;
					}
				} else {
					carrierName = Constants.Unavailable.value;
				}
			} else {
				carrierName = "__SDK_DISABLED__";
			}

			/** NetworkOperator : Mobile Country Code */
			if (TelephonyFeature.CARRIER_MOBILE_COUNTRY_CODE.isEnabled) {
				if (telephonyManager != null
						&& telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
					carrierMobileCountryCode = telephonyManager
							.getNetworkOperator();
					// Return the MCC+MNC (mobile country code + mobile network
					// code) as a String of the current registered operator, or
					// "" if not registered. Availability: Only when user is
					// registered to a network.
					if (carrierMobileCountryCode == null
							|| carrierMobileCountryCode.toString().length() < 3) {
						carrierMobileCountryCode = Constants.Unavailable.value;
					} else {
						carrierMobileCountryCode = carrierMobileCountryCode
								.toString().substring(0, 3);
					}
				} else {
					carrierMobileCountryCode = Constants.Unavailable.value;
				}
			} else {
				carrierMobileCountryCode = "__SDK_DISABLED__";
			}
 
			/** Get NetworkOperator : Mobile Network Code */
			if (TelephonyFeature.CARRIER_MOBILE_NETWORK_CODE.isEnabled) {
				if (telephonyManager != null
						&& telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
					carrierMobileNetworkCode = telephonyManager
							.getNetworkOperator();
					// Return the MCC+MNC (mobile country code + mobile network
					// code) as a String of the current registered operator, or
					// "" if not registered. Availability: Only when user is
					// registered to a network.
					if (carrierMobileNetworkCode == null
							|| carrierMobileNetworkCode.toString().length() <= 3) {
						carrierMobileNetworkCode = Constants.Unavailable.value;
					} else {
						carrierMobileNetworkCode = carrierMobileNetworkCode
								.toString().substring(3);
					}
				} else {
					carrierMobileNetworkCode = Constants.Unavailable.value;
				}
			} else {
				carrierMobileNetworkCode = "__SDK_DISABLED__";
			}

			/** The carrier network Operator Name of the current host */
			if (TelephonyFeature.SIM_OPERATOR_NAME.isEnabled) {
				if (telephonyManager != null
						&& telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
					simOperatorName = telephonyManager.getSimOperatorName();
					if (simOperatorName == null
							|| simOperatorName.toString().isEmpty()) {
						simOperatorName = Constants.Unavailable.value;
					}
				} else {
					simOperatorName = Constants.Unavailable.value;
				}
			} else {
				simOperatorName = "__SDK_DISABLED__";
			}

			/** Getting Network Type */
			if (TelephonyFeature.NETWORK_TYPE.isEnabled) {
				networkType = getNetworkType(context);
				if (networkType == null || networkType.toString().isEmpty()) {
					networkType = Constants.Unavailable.value;
				}
			} else {
				networkType = "__SDK_DISABLED__";
			}


			/** Getting Phone type: SIP , Cellular? */
			if (TelephonyFeature.PHONE_TYPE.isEnabled) {
				phoneType = getPhoneType(context);
				if (phoneType == null || phoneType.toString().isEmpty()) {
					phoneType = Constants.Unavailable.value;
				}
			} else {
				phoneType = "__SDK_DISABLED__";
			}

			/** The country abbreviation of the current SIM operator */
			if (TelephonyFeature.SIM_ISO_COUNTRY_CODE.isEnabled) {
				if (telephonyManager != null) {
					simIsoCountryCode = telephonyManager.getSimCountryIso();
					if (simIsoCountryCode == null
							|| simIsoCountryCode.toString().isEmpty()) {
						simIsoCountryCode = Constants.Unavailable.value;
					}
				} else {
					simIsoCountryCode = Constants.Unavailable.value;
				}
			} else {
				simIsoCountryCode = "__SDK_DISABLED__";
			}
			
			if (telephonyManager != null) {
				
				// Both values are preset so that a SecurityException thrown part way through still
				// leaves Unavailable for any value that was not read. If getSimSerialNumber
				// succeeds and getSubscriberId throws, the serial is kept as returned, without the
				// empty check.
				simSerialNumber = subscriberId = Constants.Unavailable.value;
				try {
					simSerialNumber = telephonyManager.getSimSerialNumber();
					subscriberId = telephonyManager.getSubscriberId();
					if (simSerialNumber == null
							|| simSerialNumber.toString().isEmpty()) {
						simSerialNumber =Constants.Unavailable.value;
					}	
					if (subscriberId == null
							|| subscriberId.toString().isEmpty()) {
						subscriberId =Constants.Unavailable.value;
					}
				} catch (SecurityException e) {
					Logger.log("READ_PHONE_STATE Mandatory permissions are not given", e);
				}			
			} else {
				simSerialNumber = subscriberId = Constants.Unavailable.value;
			}

	

			/** Get String: IP address; the given one, else the looked-up one **/
			ipAddress = currentIP;
			if (currentIP.equals(Constants.Unavailable.value)) {
				ipAddress = getIpAddress();
				if (ipAddress.toString().equalsIgnoreCase("0.0.0.0")) {
					ipAddress = Constants.Unavailable.value;
				}
			}


			/** Check if Network IS ROAMING */
			isRoamingNetwork = "__SDK_DISABLED__";
			if (TelephonyFeature.IS_ROAMING_NETWORK.isEnabled) {
				// Nested ternary: no TelephonyManager gives Unavailable. Otherwise the Boolean
				// roaming state is stored as a JSON boolean, not a string.
				isRoamingNetwork = telephonyManager != null ? telephonyManager
						.isNetworkRoaming() ? Boolean.TRUE
						: Boolean.FALSE
						: Constants.Unavailable.value;
			}

			/** Get Imei Number */
			imei = getImei(context);

			// The IMEI from the latest call is kept in a static field, shared by all instances,
			// after empty and null are normalised to Unavailable.
			cachedImei = imei;
			if (cachedImei == null || cachedImei.toString().isEmpty()) {
				cachedImei = Constants.Unavailable.value;
			}

			jsonObject.put(imeiNumberKey, cachedImei);
			jsonObject.put(carrierIsoCountryCodeKey, carrierIsoCountryCode);
			jsonObject.put(carrierNameKey, carrierName);
			jsonObject.put(carrierMobileCountryCodeKey,carrierMobileCountryCode);
			jsonObject.put(simOperatorNameKey, simOperatorName);
			jsonObject.put(carrierMobileNetworkCodeKey, carrierMobileNetworkCode);
			jsonObject.put(networkTypeKey, networkType);
			jsonObject.put(phoneTypeKey, phoneType);
			jsonObject.put(simIsoCountryCodeKey, simIsoCountryCode);
			jsonObject.put(isRoamingNetworkKey, isRoamingNetwork);
			jsonObject.put(cellIpAddressKey, ipAddress);
			jsonObject.put(simSerialNumberKey, simSerialNumber);
			jsonObject.put(subscriberIdKey,subscriberId);
			
			
		} catch (JSONException e) {
			final String errorMsg = "Exception while preparing String Object "
					+ "which binds all the device DNA details.";
			Logger.log("1007" + errorMsg, e);
			throw new RMError(e, 1007, errorMsg);
			
		} catch (Exception e) {
			// Any other exception is logged with 1005 and the partially filled object is returned.
			// Keys not yet put are absent.
			Logger.log("1005Exception while extracting the telephony details.", e);
		}

		/* return JSON Object */
		return jsonObject;
	}

	/**
	 * JSON key names written by getTelephonyDetails. Changing them changes the payload the
	 * receiver reads.
	 */
	public static String carrierNameKey = "carrierName";
	public static String carrierIsoCountryCodeKey = "carrierIsoCountryCode";
	public static String networkTypeKey = "networkType";
	public static String phoneTypeKey = "phoneType";
	public static String simIsoCountryCodeKey = "simIsoCountryCode";
	public static String simOperatorNameKey = "simOperatorName";
	public static String imeiNumberKey = "imeiNumber";
	public static String cellIpAddressKey = "cellIpAddress";
	public static String isRoamingNetworkKey = "isRoamingNetwork";
	public static String subscriberIdKey = "subscriberId";
	public static String simSerialNumberKey = "simSerialNumber";
	public static String carrierMobileNetworkCodeKey = "carrierMobileNetworkCode";
	public static String carrierMobileCountryCodeKey = "carrierMobileCountryCode";

}
