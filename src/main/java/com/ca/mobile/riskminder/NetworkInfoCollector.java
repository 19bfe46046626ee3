package com.ca.mobile.riskminder;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>This class is responsible for collecting all Network information about The device like Mac Address,
 * IP Address, Network Mask Address, Gateway Address, Broadcast Address for the device DNA.</p>
 *
 */
public class NetworkInfoCollector
{
	/**
	 * mac Address Key which is used as display string for mac address value in device DNA
	 */
	public static String macAddressKey = "macAddress";

	/**
	 * IP Address Key which is used as display string for IP address value in device DNA
	 */
	public static String ipAddressKey = "ipAddress";
	
	/**
	 * Netmask Address Key which is used as display string for Netmask address value in device DNA
	 */
	public static String netmaskAddressKey = "netmaskAddress";
	
	/**
	 * Gateway Address Key which is used as display string for gateway address value in device DNA
	 */
	public static String gatewayAddressKey = "gatewayAddress";
	
	/**
	 * Broadcast Address Key which is used as display string for broadcast address value in device DNA
	 */
	public static String broadcastAddressKey = "broadcastAddress";
	
	/**
	 * Connected Key which is used as display string for boolean value in device DNA determines
	 * if wifi network is enabled
	 */
	public static String connectedKey = "connected";
	
	/**
	 * current Ip Address of the device; holds the placeholder value until an address is read while WiFi is enabled
	 */
	public static Object currentIpAddress = Constants.Placeholders.UNKNOWN;
	
	/**
	 * enum of the network elements that can be switched on or off,
	 * like  connected, netmask, broadcast and gateway
	 */
	public enum NetworkField 
	{
		/**
		 * These display strings must stay equal to the matching static key fields. createAllFields
		 * writes under displayString, while getNetworkDetails writes under the static keys, so a
		 * mismatch would give the fallback object different keys.
		 */
		CONNECTED("connected"),
		NETMASK("netmaskAddress"),
		GATEWAY("gatewayAddress"),
		BROADCAST("broadcastAddress");
		
		/**
		 * Key of the element in the device DNA.
		 */
		String displayString;
		
		/**
		 * A boolean for the enum constant which tells whether the element is enabled or not, 
		 * if enabled we collect the relevant information.
		 */
		boolean isEnabled;
		
		/**
		 * constructor for {@link NetworkField} which initializes the enum parameters with default values.
		 * @param displayStr key of the element in the device DNA
		 */
		NetworkField(String displayStr)
		{
			this.displayString = displayStr;
			// Every field starts enabled. isEnabled is not final and is visible inside the
			// package, so a disabled field reports "__SDK_DISABLED__" instead of a value.
			this.isEnabled = true;
		}
	}
	
	/**
	 * This method puts the given value under the key of every {@link NetworkField}.
	 *
	 * @param valueObj value stored under every key
	 * @return default {@link JSONObject} with network information
	 * @throws {@link RMError}
	 */
	public static JSONObject createAllFields(final Object valueObj) throws RMError
	{
		final JSONObject deviceNetworkJsonObject = new JSONObject();
		try
		{
			for (NetworkField field : NetworkField.values())
			{
				// Only the four NetworkField keys are written. The mac address and ip address keys
				// never appear in the object this returns.
				deviceNetworkJsonObject.put(field.displayString, valueObj);
			}
		}
		catch (JSONException e)
		{
			Logger.logError("1007Exception while preparing String Object which binds all the device DNA details.", e);
			throw new RMError(e, 1007, "Exception while preparing String Object which binds all the device DNA details.");
		}
		return deviceNetworkJsonObject;
	}
	
	/**
	 * This method will help in creating the IP address of the device from the ipAddrValue which is derived by applying BITWISE operations
	 * to generate the network parameters
	 *
	 * @param ipAddrValue address as an int, lowest byte first
	 * @return IP address string.
	 */
	public static Object intToIpString(int ipAddrValue)
	{
		Object ipAddr = "";
		try
		{
			ipAddr = ((ipAddrValue & 0xFF) + "." + ((ipAddrValue >> 8 ) & 0xFF) + "." + ((ipAddrValue >> 16) & 0xFF) + "." + ((ipAddrValue >> 24) & 0xFF));
		}
		catch(Exception ex)
		{
			Logger.logError("Exception while generating IP Address", ex);
			ipAddr = Constants.Placeholders.UNKNOWN;
		}
		return ipAddr;
	}
	
	/**
	 * Method to collect all network details of the device. Returns a json object which binds all 
	 * the network details of the device.
	 *
	 * @param context
	 * @return {@link JSONObject} with networkDetails.
	 * @throws {@link RMError}
	 */
	public JSONObject getNetworkDetails (Context context) throws RMError
	{
		 JSONObject networkDetails = new JSONObject();
		 try
		 {
			 Object macAddress = Constants.Placeholders.UNKNOWN;
			 WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			 WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			 
			 if(NetworkField.CONNECTED.isEnabled)
			 {
				 // This records whether WiFi is switched on, not whether the device is attached to
				 // a network.
				 networkDetails.put(connectedKey, wifiManager.isWifiEnabled());
			 }
			 else
			 {
				 networkDetails.put(connectedKey, "__SDK_DISABLED__");
			 }
			 
			 if (wifiInfo != null)
		     {
				 macAddress = wifiInfo.getMacAddress();
				// Check whether the wifi is enabled and receive Ip Address
			     if(wifiManager.isWifiEnabled())
			     {
			    	 // currentIpAddress is static and only set here. While WiFi is disabled, the
			    	 // address read by an earlier call is reported again.
			    	 currentIpAddress = intToIpString(wifiInfo.getIpAddress());
			     }
			    // If any of the WiFi information is null or empty, assigns the placeholder as value.
			    if(macAddress == null || macAddress.toString().isEmpty())
			    {
			    	macAddress = Constants.Placeholders.UNKNOWN;
			    }
			    // This also covers an earlier call that left currentIpAddress null or empty.
			    if(currentIpAddress == null || currentIpAddress.toString().isEmpty())
			    {
			    	currentIpAddress = Constants.Placeholders.UNKNOWN;
			    }
		     }
			 else
		     {
		    	 // With no WifiInfo, the mac address stays the placeholder and the ip address
		    	 // keeps its earlier value.
		    	 Logger.logWarning("Exception while extracting wifi Mac Address and IP Address");
		     }
			 networkDetails.put(macAddressKey, macAddress);
			 networkDetails.put(ipAddressKey, currentIpAddress);
			 
			 // A null DhcpInfo leaves each enabled DHCP-derived field as the placeholder set just
			 // below.
			 DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
			 
			 Object netmask = Constants.Placeholders.UNKNOWN;
			 Object gateway = Constants.Placeholders.UNKNOWN;
			 Object broadcast = Constants.Placeholders.UNKNOWN;
			 if(NetworkField.NETMASK.isEnabled)
			 {
				 if(dhcpInfo != null)
		    	 {
					 netmask = intToIpString(dhcpInfo.netmask);
		    	 }
			 }
			 else
			 {
				 netmask = "__SDK_DISABLED__";
			 }
			 
			 if(NetworkField.GATEWAY.isEnabled)
			 {
				 if(dhcpInfo != null)
		    	 {
					 gateway = intToIpString(dhcpInfo.gateway);
					 // If gateway is null or empty, assigns the placeholder as value.
					 if(gateway == null || gateway.toString().isEmpty())
					 {
						 gateway = Constants.Placeholders.UNKNOWN;
					 }
		    	 }
			 }
			 else
			 {
				 gateway = "__SDK_DISABLED__";
			 }
			 
			 if(NetworkField.BROADCAST.isEnabled)
			 {
				 if(dhcpInfo != null)
		    	 {
					 int ip = dhcpInfo.ipAddress;
		    		 int mask = dhcpInfo.netmask;
		    		 
		    		 broadcast = intToIpString ((ip & mask) | ~mask);
		    		 if (broadcast == null || broadcast.toString().isEmpty())
		    		 {
		    			 broadcast = Constants.Placeholders.UNKNOWN;
		    		 }
		    	 }
			 }
			 else
			 {
				 broadcast = "__SDK_DISABLED__";
			 }
			 
			 networkDetails.put(netmaskAddressKey, netmask);
			 networkDetails.put(gatewayAddressKey, gateway);
			 networkDetails.put(broadcastAddressKey, broadcast);
		 }
		 catch(SecurityException ex)
		 {
			 Logger.logError("ACCESS_WIFI_STATE Mandatory permissions are not given",ex);
			 // The partly filled object is discarded. The fallback holds only the four
			 // NetworkField keys, each set to the placeholder.
			 networkDetails = createAllFields(Constants.Placeholders.UNKNOWN);
		 }
		 catch (JSONException e)
		 {
			 Logger.logError("1007Exception while preparing String Object which binds all the device DNA details.", e);
			 throw new RMError(e, 1007, "Exception while preparing String Object which binds all the device DNA details.");
		 }
		 return networkDetails;
	 }
}
