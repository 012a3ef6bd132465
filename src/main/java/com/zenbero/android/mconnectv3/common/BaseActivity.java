/*
 * Base for the app's activities: it applies the saved locale on create and handles lifecycle work
 * the activities share. While resumed, it listens for new-version broadcasts and offers to open
 * the update URL. From resume until destroy, it listens for a duplicate-login broadcast, shows an
 * error and logs the user out locally when OK is pressed. Subclasses report whether they are a
 * login screen and a home screen, and onResume and onActivityResult use this to finish the
 * activity or clear the app's redirect flag. It also wires the top bar's home button to Back,
 * frees image bitmaps on destroy, and offers toast, keyboard and context helpers.
 */
package com.zenbero.android.mconnectv3.common;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbero.android.mconnectv3.Manifest;
import com.zenbero.android.mconnectv3.McApplication;
import com.zenbero.android.mconnectv3.PullNotificationService;
import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.cache.ObjectCache;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.main.LoadingActivity;

import java.util.Locale;

public abstract class BaseActivity extends FragmentActivity {
    
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * The one error dialog this activity tracks; showErrorDialog checks it so dialogs do not
     * stack.
     */
    private AlertDialog mAlertDialog;
    private LoginMConnectDuplicationReceiver loginmConnectDuplication = new LoginMConnectDuplicationReceiver();
    /**
     * Read once in onCreate and used for every localized string lookup in this class.
     */
    private String languageCode;

    protected Locale mLocale;        
    
    /**
     * Registered in onResume and unregistered in onPause, so only the activity in front shows the
     * update prompt.
     */
    private BroadcastReceiver checkVersionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && McConstants.ACTION_NEW_VERSION.equals(intent.getAction())) {
                String updateUrl = intent.getStringExtra("URL");
                showNewVersionDialog(updateUrl);
            }   
        }
    };

    /**
     * Yes opens the URL with whatever app handles ACTION_VIEW, and any exception from parsing or
     * launching is printed and ignored. No sets CHECK_NEW_VERSION_CONFIG_PAUSED in preferences.
     */
    private void showNewVersionDialog(final String url) {
        new AlertDialog.Builder(this).setMessage(R.string.new_version_available)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                            startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefsUtil.setConfigValue(getCurrentContext(), PrefsUtil.CHECK_NEW_VERSION_CONFIG_PAUSED, true);                         
                    }
                }).create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every thread without its own handler now reports through McExceptionHandler, and each
        // activity creation installs a fresh handler tied to that activity.
        Thread.setDefaultUncaughtExceptionHandler(new McExceptionHandler(this));
        mLocale = PrefsUtil.getLocale();
        languageCode = PrefsUtil.getLanguageCode(this);
        Configuration config = getResources().getConfiguration();
        // Overrides the resources' locale so strings and layouts loaded afterwards use the saved
        // language rather than the system one.
        config.locale = mLocale;
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
    }

    /**
     * The text comes from McUtils.getResourceString, given the saved language code, the default
     * string and an array resource id.
     */
    protected void setTextViewString(TextView view, String defaultString, int arrayId) {
        view.setText(McUtils.getResourceString(this, languageCode, defaultString,
                arrayId));
    }

    protected void setTextViewString(int viewId, String defaultString, int arrayId) {
        TextView view = (TextView) (findViewById(viewId));
        // A missing view is skipped, so layouts without that id do not fail.
        if (view != null) {
            setTextViewString(view, defaultString, arrayId);
        }
    }

    
    protected void toast(String defaultString, int arrayId) {
        toast(McUtils.getResourceString(this, languageCode, defaultString,
                arrayId));
    }
    
    /**
     * Together with isLoginActivity, this drives the redirect handling in onResume and
     * onActivityResult.
     */
    public abstract boolean isHomeActivity();
    
    public abstract boolean isLoginActivity();

    @Override
    protected void onResume() {
        super.onResume();        
        // If the app's redirect flag is set and the activity is a login screen but not home, it
        // finishes. If the activity reports both login and home, the flag is cleared. Any other
        // activity leaves the flag alone.
        if (getApp().isRedirect()&&isLoginActivity() &&!isHomeActivity()){
            finish();
        }
        if (isLoginActivity()&&isHomeActivity()){
            getApp().setRedirect(false);
        }
        // Clears keep-screen-on on every resume, so a flag set earlier does not carry over.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View view = findViewById(R.id.top_bar);
        // Only a HomeTopBar gets this wiring: its btn_top_home hides the keyboard and then acts as
        // Back.
        if(view != null && view instanceof HomeTopBar) {
            Button mTopHomeButton = (Button) findViewById(R.id.btn_top_home);
            mTopHomeButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    hideSoftInput(v);                    
                    onBackPressed();                                       
                }
            });
        }
        
        // Both receivers require the sender to hold APP_BROADCAST, so only senders with that
        // permission can trigger the update prompt or the logout dialog.
        registerReceiver(checkVersionBroadcastReceiver, new IntentFilter(McConstants.ACTION_NEW_VERSION),
                Manifest.permission.APP_BROADCAST, null);
        // This receiver is released in onDestroy rather than onPause, so it stays registered while
        // the activity is in the background.
        registerReceiver(this.loginmConnectDuplication, new IntentFilter(
                "LOGIN_MCONNECT_DUPLICATION"), Manifest.permission.APP_BROADCAST, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies the same redirect rule as onResume when a result arrives.
        if (getApp().isRedirect()&&isLoginActivity() &&!isHomeActivity()){
            finish();
        }
        if (isLoginActivity()&&isHomeActivity()){
            getApp().setRedirect(false);
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "destroying " + getClass().getCanonicalName());
        // Views are unbound before the receiver is removed and before super.onDestroy runs.
        unbindViews();
        unregisterReceiver(loginmConnectDuplication);
        super.onDestroy();
    }

    protected void unbindViews() {
        View layoutRoot = findViewById(R.id.layout_root);
        if (layoutRoot != null) {
            Log.i(TAG, "recycling bitmap " + getClass().getCanonicalName());
            unbindDrawables(layoutRoot);
        }
    }

    // Recursively detaches background callbacks and releases image bitmaps
    private void unbindDrawables(View view) {
        if (view != null) {
            // Clearing the background's callback drops the drawable's reference back to the view.
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            
            // Children are handled depth-first before each ImageView's drawing-cache bitmap is
            // recycled and its image cleared. An exception for one view is swallowed so the walk
            // goes on to the next child.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View child = ((ViewGroup) view).getChildAt(i);
                    unbindDrawables(child);
                    if (child instanceof ImageView) {
                        try {
                            ImageView imageView = (ImageView) child;
                            Bitmap cacheBitmap = imageView.getDrawingCache();
                            cacheBitmap.recycle();
                            imageView.destroyDrawingCache();
                            imageView.setImageBitmap(null);
                            imageView.setImageDrawable(null);

                        } catch (Exception e) {

                        }

                    }

                }

            }

        }

    }

    public class LoginMConnectDuplicationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is matched ignoring case.
            if("LOGIN_MCONNECT_DUPLICATION".equalsIgnoreCase(intent.getAction())) {
                String errorMessage = intent.getStringExtra("errorMessage");
                // Not cancelable, so the user must press OK, which runs logoutLocally with the
                // receiving context.
                showErrorDialog(errorMessage, getString(R.string.msg_error), false, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutLocally(context);
                    }
                });
               
            }
        }
    }

    /**
     * Ends the session on this device: stops the pulling service, clears the stored session, the
     * session cache and the notifications, and goes back to LoadingActivity (and so to login).
     */
    protected void logoutLocally(Context context) {
        // Raised first, before the service is stopped and the session is cleared.
        PrefsUtil.AUTO_LOGGED_OUT = true;
        stopService(new Intent(BaseActivity.this, PullNotificationService.class));
        SessionContext sc = SessionContext.getInstance();
        sc.setLogin(false);
        // The login flag and session id are cleared and then persisted, so a restart does not
        // reuse the old session.
        sc.setWsSessionId("");
        sc.persist(getCurrentContext());
        McApplication app = (McApplication) context.getApplicationContext();
        ObjectCache cache = app.getSessionCache();
        cache.clear();
        app.setLogoutProcessed(false);
        PrefsUtil.setOfflineMode(getCurrentContext(), false);
        NotificationManager nm = (NotificationManager) getCurrentContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels all of this app's notifications, including the one the pulling service posted.
        nm.cancelAll();

        Intent loadingIntent = new Intent(getCurrentContext(),LoadingActivity.class);
        // CLEAR_TOP finishes any activities above an existing LoadingActivity in the task instead
        // of stacking a new one.
        loadingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loadingIntent);
    }

    protected void showErrorDialog(String message, String title, Boolean cancelable,
            DialogInterface.OnClickListener okListener) {
        // While a dialog is already showing, a new request is dropped, and its listener with it.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle(title);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(R.string.button_ok, okListener);
        mAlertDialog = builder.create();
        mAlertDialog.show();

    }

    @Override
    protected void onPause() {
        Log.i(TAG, "pausing " + getClass().getCanonicalName());
        // Pairs with the registration in onResume; the duplicate-login receiver is not touched
        // here.
        unregisterReceiver(this.checkVersionBroadcastReceiver);
        super.onPause();
    }
    
    protected void hideSoftInput(View view) {        
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    protected void showSoftInput(View view) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
    
    protected void focusEditText(EditText edt) {                
        edt.requestFocus();  
        showSoftInput(edt);
    }
    
    protected void toast(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    protected void toast(int id) {
        // Treats id as a string resource id.
        Toast.makeText(this, id, Toast.LENGTH_LONG).show();
    }

    /**
     * Both service-type checks read the ConfigContext singleton, which is loaded on its first use.
     */
    public boolean isEconnect() {
        return McEnums.ServiceType.ECONNECT.equals(ConfigContext.getInstance().getServiceType());
    }
    
    public boolean isCConnect() {
    	return McEnums.ServiceType.CCONNECT.equals(ConfigContext.getInstance().getServiceType());
    }
    
    public McApplication getApp() {
        return (McApplication) getApplication(); 
    }       
    
    public SessionContext getSessionCtx() {
        return SessionContext.getInstance();
    }
    
    public ConfigContext getConfigCtx() {
        return ConfigContext.getInstance();
    }

    public ObjectCache getSessionCache(){
        return getApp().getSessionCache();
    }
    
    public ObjectCache getAppCache() {
        return getApp().getAppCache();
    } 
    
    /**
     * Returns the activity itself, for use inside listeners where this would mean the listener.
     */
    public Context getCurrentContext() {
        return this;
    }
}
