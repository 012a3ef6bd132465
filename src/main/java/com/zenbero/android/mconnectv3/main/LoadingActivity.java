/*
 * Routes the app at startup, either into the home screen with a saved login or to the login page.
 * onCreate sets firstLaunch from the RESET_LOCALE extra, and onStart first loads the session and
 * config contexts from the current context. A fresh launch with a saved login in Econnect sets
 * offline mode from the stored credentials and runs ECLoginLoader, which fills the session from
 * preferences and opens the home activity. Any other case may apply the built-in service URL after
 * an app update, then gotoLoginPage picks the locale, caches the language data and starts
 * LoginActivity.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zenbero.android.mconnectv3.BuildConfig;
import com.zenbero.android.mconnectv3.GCMNotification;
import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.McEnums;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.ui.McBackgroundAsyncTask;
import com.zenbero.android.mconnectv3.common.util.CoderSHA;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.engineering.EnHomeActivity;
import com.zenbero.android.mconnectv3.manager.model.Language;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.ModuleLicense;

import java.util.List;
import java.util.Locale;

public class LoadingActivity extends BaseActivity {

	private static final String TAG = LoadingActivity.class.getSimpleName();

	/**
	 * Keys for the app cache entries that gotoLoginPage writes.
	 */
	static final String LANGUAGE_INDEX  = "language_index";
	static final String LANGUAGE_LOCALE = "language_locale";
	static final String LANGUAGE_LIST   = "language_list";
	static final String PROPERTY_LANGUAGE = "property_language";
	/**
	 * Intent extra; when true, onCreate clears firstLaunch, so onStart skips the saved-login path
	 * and goes to the login page.
	 */
	protected static final String RESET_LOCALE = "RESET_LOCALE";

	private boolean firstLaunch;
	/**
	 * Kept so that a repeated onStart while the loader is still running does not start a second
	 * one.
	 */
	private ECLoginLoader task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loading);
		// determines if we are loading fresh or going back to loading with a locale reset
		if(getIntent().getBooleanExtra(RESET_LOCALE, false)){
			firstLaunch = false;
		}else{
			firstLaunch = true;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Both contexts are populated before isLogin, getUsername and the service URL are read
		// below.
		getSessionCtx().populate(getCurrentContext());
		getConfigCtx().populate(getCurrentContext());

		if (firstLaunch && getSessionCtx().isLogin() && isEconnect()) {
			String encryptedPwdFCS = getResources().getString(com.zenbero.android.mconnectv3.R.string.fcs_demo_pwd);
			// The reference digest comes from a resource, and the PERCIPIA product uses its own.
			String encryptedPwd = encryptedPwdFCS;
			if (McConstants.COMPILATION_PRODUCT == McEnums.CompilationProduct.PERCIPIA) {
				encryptedPwd = getResources().getString(com.zenbero.android.mconnectv3.R.string.per_demo_pwd);
			}
			String username = getSessionCtx().getUsername();
			String userPwd = getSessionCtx().getPassword();
			// password is compared as an HMAC-SHA256 digest
			String secureKey = getResources().getString(R.string.secure_pref_key);
			// Offline mode is turned on only when the user is "demo" and the stored password's
			// HMAC digest under the resource key equals the reference digest; otherwise it is
			// turned off.
			if ("demo".equals(username) && encryptedPwd.equals(CoderSHA.hmacSHA256Digest(userPwd, secureKey))) {
				PrefsUtil.setOfflineMode(this, true);
			} else {
				PrefsUtil.setOfflineMode(this, false);
			}
			// for Econnect engineering login
			if (task == null || !AsyncTask.Status.RUNNING.equals(task.getStatus())) {
				task = this.new ECLoginLoader(this);
				task.exec();
			}
		} else {
			// after an app update, switch to the built-in service URL once
			ConfigContext configCtx = ConfigContext.getInstance();
			String newValue = BuildConfig.BUILTIN_SERVICE_URL.trim();

			// The update flag is cleared and persisted even when the URL already matches, so the
			// switch happens once per update and only when a built-in URL exists.
			if (configCtx.isAppUpdate() && !newValue.isEmpty()) {
				if (!configCtx.getServiceUrl().equalsIgnoreCase(newValue)) {
					configCtx.setServiceUrl(newValue);
				}
				configCtx.setAppUpdate(false);
				configCtx.persist(this);
			}
			gotoLoginPage();
		}
	}

	@Override
	public boolean isHomeActivity() {
		return false;
	}

	@Override
	public boolean isLoginActivity() {
		return false;
	}

	/**
	 * Looks up the saved locale in the language list; with no match the index stays 0 and the
	 * locale stays Locale.US, so a saved locale absent from a list of three gives index 0 and US.
	 */
	private void gotoLoginPage() {
		// default language
		int defaultIndex = 0;
		Locale defaultLocale = Locale.US;

		List<Language> languageList = McUtils.getLanguageList(this);
		Locale language = PrefsUtil.getLocale();
		Log.i(TAG, "locale: " + language);
		for (int i = 0; i < languageList.size(); ++i) {
			Locale locale = languageList.get(i).getLocale();
			if (language.equals(locale)) {
				defaultLocale = locale;
				defaultIndex = i;
				break;
			}
		}

		getAppCache().put(LANGUAGE_INDEX, defaultIndex);
		getAppCache().put(LANGUAGE_LOCALE, defaultLocale);
		getAppCache().put(LANGUAGE_LIST, languageList);

		// Changes the app's resource configuration so screens started after this use the chosen
		// locale.
		Configuration config = getResources().getConfiguration();
		config.locale = defaultLocale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());

		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}


	/**
	 * Its onPreExecute sets the service URL, doInBackground does nothing, and onPostExecute does
	 * the navigation.
	 */
	private class ECLoginLoader extends McBackgroundAsyncTask {
		private ModuleLicense mod;
		private boolean success;
		public ECLoginLoader(Context context) {
			super(context);
		}

		private void pause() {
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				//do nothing leave the exception unhandled
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			String newValue = BuildConfig.BUILTIN_SERVICE_URL.trim();

			// Unlike the update path in onStart, this overwrites the service URL whenever a
			// built-in one is set, with no update check.
			if (!newValue.isEmpty()) {
				ConfigContext configCtx = ConfigContext.getInstance();
				configCtx.setServiceUrl(newValue);
				configCtx.persist(LoadingActivity.this);

			}
		}

		@Override
		public void doInBackground() {
		}

		@Override
		public void onPostExecute() {

			// Copies the saved time zone, department, user type and re-assign setting from
			// preferences into the session before the home screen reads them.
			SessionContext.getInstance().setUserTimeZone(PrefsUtil.getTimeZone(LoadingActivity.this));
			SessionContext.getInstance().setUserDepartment(PrefsUtil.getUserDepartMent(LoadingActivity.this));
			SessionContext.getInstance().setUserType(PrefsUtil.getUserType(LoadingActivity.this));
			SessionContext.getInstance().setReAssignRunner(PrefsUtil.getReAssignRunner(LoadingActivity.this));

			// An engineering setting of 0 opens HomeActivity and any other value opens
			// EnHomeActivity; both receive the username extra.
			if (PrefsUtil.getEnableEng(getCurrentContext()) == 0) {
				Intent intent = new Intent(getCurrentContext(), HomeActivity.class);
				intent.putExtra("username", getSessionCtx().getUsername());
				LoadingActivity.this.startActivity(intent);
			} else {
				Intent intent = new Intent(getCurrentContext(), EnHomeActivity.class);
				intent.putExtra("username", getSessionCtx().getUsername());
				LoadingActivity.this.startActivity(intent);
			}
			// The push token is registered only when a non-empty one is stored.
			if (!TextUtils.isEmpty(PrefsUtil.getPushToken(getCurrentContext()))) {
				GCMNotification.registerId(getCurrentContext(), PrefsUtil.getPushToken(getCurrentContext()));
			}
		}
	}
}
