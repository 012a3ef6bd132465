/*
 * After the app's own package is replaced, stores the trimmed built-in service URL from
 * BuildConfig in ConfigContext and persists it. When that trimmed URL is empty it does nothing.
 */
package com.zenbero.android.mconnectv3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenbero.android.mconnectv3.common.ConfigContext;

public class APKUpdateReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("APKUpdateReceiver", "APKUpdateReceiver");
		if (!Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) return;

		String url = BuildConfig.BUILTIN_SERVICE_URL.trim();
		
		if (!url.isEmpty()) {
			ConfigContext c = ConfigContext.getInstance();
			c.setServiceUrl(url);
			c.persist(context);
		}
	}

}
