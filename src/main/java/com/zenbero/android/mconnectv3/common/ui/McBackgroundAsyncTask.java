/*
 * Adapts AsyncTask so that subclasses implement no-argument hooks, doInBackground on a worker
 * thread and onPostExecute on the UI thread. exec starts it on the shared thread pool, so several
 * tasks can run at once.
 */
package com.zenbero.android.mconnectv3.common.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.McEnums;

/**
 * A task that runs doInBackground() off the UI thread and onPostExecute() on it, without showing
 * anything while it runs.
 */
public abstract class McBackgroundAsyncTask extends AsyncTask<Void, Void, Void> {

	private final Context context;

	public McBackgroundAsyncTask(Context context) {
		this.context = context;
	}

	public abstract void doInBackground();

	public abstract void onPostExecute();

	@Override
	protected Void doInBackground(Void... params) {
		// The typed AsyncTask callbacks forward to the subclass's no-argument versions, and the
		// result is always null.
		doInBackground();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		onPostExecute();
	}

	public void exec() {
		executeOnExecutor();
	}

	public void executeOnExecutor() {
		// Runs on the parallel pool rather than AsyncTask's default serial executor.
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	public Context getCurrentContext() {
		return context;
	}

	public boolean isCConnect() {
		// Returns false when no service type is configured, because equals is never true for a
		// null argument.
		return McEnums.ServiceType.CCONNECT.equals(ConfigContext.getInstance().getServiceType());
	}
}
