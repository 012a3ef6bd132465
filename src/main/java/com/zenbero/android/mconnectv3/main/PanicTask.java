package com.zenbero.android.mconnectv3.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.zenbero.android.mconnectv3.AlertPanicManager;
import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.ui.McBackgroundAsyncTask;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

/**
 * The panic button of the login and home screens: a press sends the panic alert; with the siren
 * enabled the alert sound plays until the next press, and with panic call enabled the configured
 * number is dialled.
 */
public class PanicTask extends McBackgroundAsyncTask {

	private boolean sent;

	public PanicTask(Context context) {
		super(context);
	}

	/** Shows the button only where the panic configuration enables it. */
	public static void bind(final Context context, View button, boolean enabled) {
		button.setVisibility(enabled ? View.VISIBLE : View.GONE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PrefsUtil.isClickPanic(context)) {
					// the siren of the last press is playing: this press stops it
					AlertPanicManager.getInstance().stopSoundAlert();
					PrefsUtil.setClickPanic(context, false);
				} else {
					new PanicTask(context).exec();
				}
			}
		});
	}

	@Override
	public void doInBackground() {
		sent = ECService.getInstance().postPanicButtonAlert(getCurrentContext(),
				ConfigContext.getInstance().getPhoneNumber(), McUtils.getDeviceId(getCurrentContext()), "");
	}

	@Override
	public void onPostExecute() {
		Context context = getCurrentContext();
		ConfigContext config = ConfigContext.getInstance();
		Toast.makeText(context, sent ? R.string.panic_sent : R.string.panic_failed, Toast.LENGTH_LONG).show();
		if (config.isEnablePanicButtonSiren()) {
			AlertPanicManager.getInstance().playSoundAlert();
			PrefsUtil.setClickPanic(context, true);
		}
		if (config.isEnablePanicCall() && !McUtils.isNullOrEmpty(config.getPanicCallContactNumber())) {
			context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + config.getPanicCallContactNumber())));
		}
	}
}
