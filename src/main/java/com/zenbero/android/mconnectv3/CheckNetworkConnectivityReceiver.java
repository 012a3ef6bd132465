/*
 * Tells registered callbacks whether the device has a network connection each time connectivity or
 * Wi-Fi state changes. register creates a separate receiver for each callback and records the pair
 * in a static map. onReceive looks through that map and calls only the callbacks tied to the
 * receiver instance that got the broadcast, so each callback is told once per change. unregister
 * detaches the receiver and removes the pair from the map.
 */
package com.zenbero.android.mconnectv3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.ServiceExceptionHandler;
import com.zenbero.android.mconnectv3.common.util.McUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckNetworkConnectivityReceiver extends BroadcastReceiver{
	private static final String TAG = "CheckNetworkConnectivityReceiver";
	public interface CheckConnectivity {
		void hasConnection(boolean hasConnection);
	}
	
	private static List<CheckConnectivity> _list = new ArrayList<CheckConnectivity>();
	private static Map<CheckConnectivity, CheckNetworkConnectivityReceiver> map = new HashMap<CheckConnectivity, CheckNetworkConnectivityReceiver>();
	public static void register(Context context, CheckConnectivity cc) {
		// Registering the same callback twice is ignored, so a callback never gets two receivers.
		if (!map.containsKey(cc)) {
			CheckNetworkConnectivityReceiver receiver = new CheckNetworkConnectivityReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			context.registerReceiver(receiver , intentFilter);
			map.put(cc, receiver);
		}
	}
	
	public static void unregister(Context context, CheckConnectivity cc) {
		if (map.containsKey(cc)) {
			// Errors from unregisterReceiver, for example when the receiver is not registered with
			// this context, are printed, and the entry is removed anyway.
			try {
				context.unregisterReceiver(map.get(cc));
			} catch (Exception e) {
				e.printStackTrace();
			}
			map.remove(cc);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		// Actions are compared ignoring case, and any other action is ignored.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intentAction) || 
				WifiManager.WIFI_STATE_CHANGED_ACTION.equalsIgnoreCase(intentAction)) {
			Log.d(TAG, "OnReceive");

			ServiceExceptionHandler.setHandler(context);

			boolean hasConnection = !McUtils.isNetworkOff(context);

			if (McConstants.ENABLE_DEBUG_MODE && !hasConnection) {
				McUtils.saveLogToSDCard("network connection unavailable");
			}
			
			for (Map.Entry<CheckConnectivity, CheckNetworkConnectivityReceiver> e : map.entrySet()) {
				if (e.getValue() == this) e.getKey().hasConnection(hasConnection);
			}
		}
		
	}

}
