/*
 * Registers the device for GCM push, reports its token to the backend, and passes incoming push
 * payloads to a Handler supplied by the caller. registerGCM stores that Handler and the Context in
 * static fields, which onMessage and unregisterGCM later read, so neither has any effect until
 * registerGCM has run. When a token is already known, it is sent to the server on a background
 * task and GCM registration starts only after that task finishes; otherwise registration starts at
 * once. Each new token from GCM arrives in onRegistered and is reported through
 * GCMNotification.registerId.
 */
package com.zenbero.android.mconnectv3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.ServiceExceptionHandler;
import com.zenbero.android.mconnectv3.common.ui.McBackgroundAsyncTask;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.smartpush.SmartPush;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService
{
	private static final String TAG = GCMIntentService.class.getSimpleName();
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Passed to GCMRegistrar as the lifespan of the registered-on-server flag; 2*60*60*1000 =
	 * 7,200,000 ms.
	 */
	public static final long SERVER_LIFESPAN_MS = 2 * 60 * 60 * 1000;// 2 hours
	/**
	 * Static so that onMessage, which runs on a service instance the GCM library creates, can
	 * reach the Handler set in registerGCM; while it is null, pushes are dropped.
	 */
	private static Handler mHandler = null;
	/**
	 * Context kept from the last registerGCM call; unregisterGCM does nothing while it is null.
	 */
	private static Context ctx = null;
	public GCMIntentService()
	{
		super(GCM_SENDER_ID);
	}
	public static void registerGCM(final Context context,Handler handler)
	{
		if (McConstants.OFFLINE_MODE)
			return;
		
		try
		{
			mHandler = handler;
			
			ctx = context;
			ServiceExceptionHandler.setHandler(context);
			
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			// Clears the server flag first, so isReady reports false until a registerId call
			// succeeds again.
			GCMRegistrar.setRegisteredOnServer(context, false);
			GCMRegistrar.setRegisterOnServerLifespan(context, SERVER_LIFESPAN_MS);
			
			// When GCMRegistrar holds no id, the token saved in preferences is used instead.
			String token = GCMRegistrar.getRegistrationId(context);		
			if (TextUtils.isEmpty(token))
				token = PrefsUtil.getPushToken(context);
			
			
			if(!TextUtils.isEmpty(token))
			{
			    // The known token is reported on a background task, and register() is issued only
			    // from onPostExecute, after that report has finished, whether it succeeded or
			    // threw.
			    final String registrationKey = token;
                // send the known token to the server first, then register with gcm
                new McBackgroundAsyncTask(context)
	            {
	                @Override
                    public void doInBackground()
                    {
	                    try
	                    {
	                    	GCMNotification.registerId(context, registrationKey);
	                    }
	                    catch (Exception e)
	                    {	  
	                    	e.printStackTrace();
	                    }
                    }
                    
                    @Override
                    public void onPostExecute()
                    {
                      //register fcs gcm service
    		       		GCMRegistrar.register(context, GCM_SENDER_ID);
                    }
	                
	            }.executeOnExecutor();
			}
			else
			{
				//register fcs gcm service
	       		GCMRegistrar.register(context, GCM_SENDER_ID);
	       		
			}
			
		}
		catch(Exception ex)
		{
			// Failures from checkDevice or checkManifest end here, and registration is then
			// skipped.
			Log.w(TAG, "Fail to start gcm service: " + ex);
		}
	}
	public static void unregisterGCM()
	{
		if (McConstants.OFFLINE_MODE)
			return;
		
		if(ctx != null)
		{
			try
			{
				// Local id and server flag are cleared before unregister, so isReady reads false
				// right away.
				GCMRegistrar.clearRegistrationId(ctx);
				GCMRegistrar.setRegisteredOnServer(ctx, false);
		        GCMRegistrar.unregister(ctx);
		        GCMRegistrar.onDestroy(ctx);//call onDestroy to stop push service
			}
			catch(Exception e)
			{
				Log.w(TAG, "Fail to destroy gcm receiver");
			}
		}
	}
	@Override
	protected void onRegistered(Context context, String token)
	{
		// The GCM library calls this with a new token; registerId reports it and sets the server
		// flag from the outcome.
		Log.d(TAG, "registration id = " + token);
		//on token, send to fcs server
		try
		{
			GCMNotification.registerId(context, token);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	protected void onUnregistered(Context context, String token)
	{
		Log.d(TAG, "unregistered = " + token);
	}
	@Override
	protected void onError(Context context, String errorId)
	{
		Log.e(TAG, "errorId = " + errorId);
		//if not available, alert user to turn on gcm.
		new Thread(new Runnable(){
			@Override
			public void run()
			{
				Looper.prepare();
				Toast.makeText(GCMIntentService.this, R.string.gcm_unavailable, Toast.LENGTH_LONG).show();
				Looper.loop();
			}
			
		}).start();
	}
	@Override
	protected boolean onRecoverableError(Context context, String errorId)
	{
		Log.e(TAG, "errorId = " + errorId);
		return super.onRecoverableError(context, errorId);
	}
	
	private static boolean isEnableGCM(Context context)	{

		if (SmartPush.getConfigPushTypePrefs(context) == SmartPush.PUSH_TYPE_GCM)
			return true;
		else
			return false;
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		
		// Payloads are ignored unless the configured push type is GCM.
		if (!isEnableGCM(getApplicationContext()))
		{
			return;
		}

		Log.i(TAG, "onMessage: " + String.valueOf(intent.getExtras()));

		// get extras data
		Bundle extras = intent.getExtras();
		// The whole extras Bundle becomes the message data; without extras or a Handler, the push
		// is dropped.
		if (extras != null && mHandler != null)
		{
		    // pass the message data on to the handler
		    Message msg = mHandler.obtainMessage();
			msg.setData(extras);
			mHandler.sendMessage(msg);
		}
	}
	public static boolean isReady(Context context)
	{
		// True only when GCM holds a registration id and the server flag set by registerId is
		// still on.
		return GCMRegistrar.isRegistered(context) && GCMRegistrar.isRegisteredOnServer(context);
	}
}
