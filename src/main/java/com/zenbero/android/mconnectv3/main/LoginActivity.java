/*
 * Signs a user in. onCreate fills in the user name from the preferences, offers the cached
 * language list, and wires up the login, config and panic buttons. A login click starts one
 * LoginTask, which calls cConnect's SecurityService or eConnect's ECService off the UI thread. On
 * return code "0" the task fills the shared SessionContext and the preferences. onPostExecute then
 * either toasts the failure or calls openHome and closes this screen. Choosing another language
 * hands control back to LoadingActivity instead of logging in.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.TopBar;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.engineering.EnHomeActivity;
import com.zenbero.android.mconnectv3.manager.model.Language;
import com.zenbero.android.mconnectv3.ws.cconnect.SecurityService;
import com.zenbero.android.mconnectv3.ws.cconnect.model.securityservice.LoginResponse;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The login screen: user name, password and the language LoadingActivity left in the app cache.
 * A login on eConnect or cConnect stores the session and opens the home screen; a refused one shows
 * the server's message. It also opens the config screen and, where enabled, the panic button.
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Read on every login click; it is prefilled with the user name that LoginTask saved with
	 * PrefsUtil.setUserId at the last successful login.
	 */
	private EditText etUsername;
	private EditText etPassword;
	/**
	 * The last login started here, kept so that a second click while it runs does not start
	 * another request.
	 */
	private LoginTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		((TopBar) findViewById(R.id.top_bar)).getTitleTv().setText(R.string.login);
		etUsername = (EditText) findViewById(R.id.et_username);
		etPassword = (EditText) findViewById(R.id.et_password);
		etUsername.setText(PrefsUtil.getUserId(this));

		@SuppressWarnings("unchecked")
		final List<Language> languages = (List<Language>) getAppCache().get(LoadingActivity.LANGUAGE_LIST);
		// Both values come from LoadingActivity through the app cache; without the list the
		// spinner gets no adapter and no listener, so the language cannot be changed here.
		final Integer index = (Integer) getAppCache().get(LoadingActivity.LANGUAGE_INDEX);
		Spinner spLanguage = (Spinner) findViewById(R.id.sp_language);
		if (languages != null) {
			ArrayAdapter<Language> adapter = new ArrayAdapter<Language>(this, android.R.layout.simple_spinner_item, languages);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spLanguage.setAdapter(adapter);
			// The selection is set without animation before the listener is attached; a null index
			// falls back to the first language.
			spLanguage.setSelection(index == null ? 0 : index, false);
			spLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Selecting the language already in use (for example position 2 when the
					// cached index is 2) does nothing, so only a real change restarts the start
					// screen.
					if (index != null && position == index) {
						return;
					}
					// the start screen applies the new language and opens this screen again
					Locale locale = languages.get(position).getLocale();
					PrefsUtil.saveLocale(locale);
					PrefsUtil.setLanguageCode(LoginActivity.this, locale.toString());
					Intent intent = new Intent(LoginActivity.this, LoadingActivity.class);
					intent.putExtra(LoadingActivity.RESET_LOCALE, true);
					startActivity(intent);
					// Finishing keeps this screen, built in the old language, off the back stack.
					finish();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput(v);
				// The user name is trimmed but the password is taken exactly as typed, so leading
				// or trailing spaces in it are sent.
				String username = etUsername.getText().toString().trim();
				String password = etPassword.getText().toString();
				// Either field being empty here, for example a user name of only spaces, stops
				// with a toast and no request.
				if (McUtils.isNullOrEmpty(username) || McUtils.isNullOrEmpty(password)) {
					toast(R.string.msg_login_empty);
					return;
				}
				// A task that is pending or finished is replaced by a new one; a task still
				// running makes the click a no-op.
				if (task == null || !AsyncTask.Status.RUNNING.equals(task.getStatus())) {
					task = new LoginTask(LoginActivity.this, username, password);
					task.exec();
				}
			}
		});
		findViewById(R.id.btn_config).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ConfigActivity.class));
			}
		});
		// The panic button is bound with the config's flag for showing it on the login page.
		PanicTask.bind(this, findViewById(R.id.btn_panic), getConfigCtx().isEnableOnLoginPage());
	}

	@Override
	public boolean isHomeActivity() {
		return false;
	}

	@Override
	public boolean isLoginActivity() {
		return false;
	}

	/** Opens the home screen of the user's product: engineering when "enable engineering" is on. */
	static void openHome(Context context, String username) {
		// A stored value of 0 picks HomeActivity; any other value picks EnHomeActivity.
		Class<?> home = PrefsUtil.getEnableEng(context) == 0 ? HomeActivity.class : EnHomeActivity.class;
		Intent intent = new Intent(context, home);
		intent.putExtra("username", username);
		context.startActivity(intent);
	}

	private class LoginTask extends McProgressAsyncTask {
		private final String username;
		private final String password;
		/**
		 * Set in the background and read in onPostExecute; null means the server gave no reply.
		 */
		private LoginResponse response;

		LoginTask(Context context, String username, String password) {
			super(context);
			this.username = username;
			this.password = password;
		}

		@Override
		public void doInBackground() {
			if (isCConnect()) {
				response = SecurityService.getInstanceNonUI().login(getCurrentContext(), username, password);
			} else {
				response = ECService.getInstance().getCompositeLogin(getCurrentContext(), username, password);
			}
			// Any reply other than return code "0" leaves the session and the preferences
			// untouched, and onPostExecute reports it.
			if (response == null || !"0".equals(response.getReturnCode())) {
				return;
			}
			Context ctx = getCurrentContext();
			SessionContext sc = SessionContext.getInstance();
			sc.setLogin(true);
			sc.setUsername(username);
			sc.setPassword(password);
			// A missing user id is stored as -1 and a missing reassign flag as 0, here and in the
			// preferences below, so neither is stored as null.
			sc.setFcsUserId(response.getUserId() == null ? -1 : response.getUserId());
			sc.setName(response.getName());
			sc.setWsSessionId(response.getSessionId());
			sc.setUserTimeZone(response.getUserTimeZone());
			sc.setUserDepartment(response.getUserDepartment());
			sc.setUserType(response.getUserType());
			sc.setReAssignRunner(response.getReAssignRunner() == null ? 0 : response.getReAssignRunner());
			// persist runs only after every session field above is set.
			sc.persist(ctx);
			// LoadingActivity restores these from the preferences at the next start
			PrefsUtil.setTimeZone(ctx, response.getUserTimeZone());
			PrefsUtil.setUserDepartMent(ctx, response.getUserDepartment());
			PrefsUtil.setUserType(ctx, response.getUserType());
			PrefsUtil.setReAssignRunner(ctx, response.getReAssignRunner() == null ? 0 : response.getReAssignRunner());
			// The login time and user name are saved as well; the name is what onCreate prefills
			// next time.
			PrefsUtil.setTimeLogin(ctx, new Date());
			PrefsUtil.setUserId(ctx, username);
			// Clears the automatic-logout flag now that the user has signed in again.
			PrefsUtil.AUTO_LOGGED_OUT = false;
			if (isEconnect()) {
				// Only eConnect fetches the panic button configuration, still on the background
				// thread.
				ECService.getInstance().getPanicButtonConfig(ctx);
			}
		}

		@Override
		public void onPostExecute() {
			// There are three outcomes. No reply toasts a connection error, and a refused login
			// toasts the server's message. Success opens the home screen and finishes this one, so
			// Back does not return to the login screen.
			if (response == null) {
				toast(R.string.url_not_be_connected);
			} else if (!"0".equals(response.getReturnCode())) {
				toast(response.getErrorMsg());
			} else {
				openHome(LoginActivity.this, username);
				finish();
			}
		}
	}
}
