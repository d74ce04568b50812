/*
 * Keeps one process-wide ConnectivityManager and reports whether a Wi-Fi or mobile network is
 * connected.
 */
package com.symevo.tibanmap;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityHelper {
	private static ConnectivityHelper instance;
	
	private ConnectivityManager connectivityManager;
	
	private ConnectivityHelper(Context context) {
		this.connectivityManager = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
	}
	
	/**
	 * The instance is created on the first call from the activity passed then; later calls return
	 * it and ignore their argument.
	 */
	static ConnectivityHelper getInstance(Activity activity) {
		if (instance == null) {
			instance = new ConnectivityHelper(activity);
		}
		return instance;
	}
	
	public boolean isOnline() {
		NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        boolean wifiConnected = false;
        boolean mobileConnected = false;
        // Any connected network whose type name is WIFI or MOBILE, in any case, makes the result
        // true; other types such as ethernet are not counted.
        for(NetworkInfo netInfo: networkInfo){
            if(netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if(netInfo.isConnected())
                    wifiConnected = true;
            if(netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if(netInfo.isConnected())
                    mobileConnected = true;
        }
		
		return wifiConnected || mobileConnected;
	}
}
