package com.ca.mobile.riskminder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** This class is used to determine the Connectivity status of current host */

public class ConnectivityChecker {
    /** Checks the active network up to three times, without waiting between checks */
    public static  boolean 	isDataConnected(Context ctx) {
		boolean 			retVal = false;
        int               cnt    = 0;
		try {        	
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Polls up to three times in a row without sleeping. A connected or connecting network
            // on any attempt stops the loop with cnt below 3.
            while(cnt < 3) {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();                

                if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                    break;
                }
                cnt++;
            }

            // Connected only if the loop exited early. cnt equal to 3 means all three checks found
            // no active connected network.
            retVal = (3 == cnt) ? false : true;
		}
        catch (SecurityException e) {
        	// Without ACCESS_NETWORK_STATE the check reports false rather than failing.
        	Logger.log("Not able to check currently active default data network as " +
        			"ACCESS_NETWORK_STATE is not granted");
        }
		return retVal;		
	}

}
