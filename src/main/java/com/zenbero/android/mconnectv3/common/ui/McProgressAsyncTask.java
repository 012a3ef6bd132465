/*
 * Wraps each background run in a progress dialog that cannot be dismissed. It is shown before the
 * work starts and dismissed before the subclass's onPostExecute runs.
 */
package com.zenbero.android.mconnectv3.common.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * A background task that shows a progress dialog on its activity while it runs.
 */
public abstract class McProgressAsyncTask extends McBackgroundAsyncTask {

	private ProgressDialog dialog;

	public McProgressAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Context context = getCurrentContext();
		// A dialog needs a live activity window. With any other context, or a finishing activity,
		// dialog stays null and no dialog appears.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			dialog = new McProgressDialog(context);
			// Not cancelable, so the user cannot close it while the work is still running.
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		// The dialog is closed first, so the subclass's onPostExecute, run by super, always finds
		// it gone.
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// the activity's window is already gone
			}
		}
		super.onPostExecute(result);
	}

	public void toast(int resId) {
		Toast.makeText(getCurrentContext(), resId, Toast.LENGTH_LONG).show();
	}

	public void toast(CharSequence msg) {
		Toast.makeText(getCurrentContext(), msg, Toast.LENGTH_LONG).show();
	}
}
