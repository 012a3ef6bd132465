/*
 * Runs a McUIUpdatable callback on the main thread after a pass through the AsyncTask executor,
 * because doInBackground does nothing. onPostExecute times update() and logs how long it took. Any
 * Throwable is logged and not rethrown. Each instance can be started with exec() only once, since
 * an AsyncTask cannot be executed twice.
 */
package com.zenbero.android.mconnectv3.common.ui;

import android.os.AsyncTask;
import android.util.Log;

public class  McLongUIOperationAyncTask extends AsyncTask<Void, Void, Void>{
	private final static String TAG = McLongUIOperationAyncTask.class.getSimpleName();
	private McUIUpdatable exe;

	public McLongUIOperationAyncTask(McUIUpdatable exe){
		this.exe = exe;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(exe != null){
			long ts = System.currentTimeMillis();
			Log.d(TAG, "start UI operation");
			try {
				exe.update();
			} catch (Throwable e) {
				Log.e(TAG, "Failed to execute", e);
			}

			long te = System.currentTimeMillis();
			Log.d(TAG, "end UI operation. time=" + (te-ts));
		}
					
	}

	public void exec(){
		execute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
	
	public static interface McUIUpdatable{
		void update();
	}

}
