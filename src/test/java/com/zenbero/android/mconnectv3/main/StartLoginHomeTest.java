/*
 * Runs the app from its loading screen through login, the home menus, logout, relaunch,
 * configuration and the panic button, each against the test server. start builds the loading
 * screen and takes the login screen it opens, login fills both fields and clicks, and loginAlice
 * briefly changes the server's engineering setting so one account reaches either home screen.
 * Session and config state comes from shared instances reached through getInstance, so several
 * tests put back what they change in finally blocks. Server rows are edited in place and restored
 * the same way.
 */
package com.zenbero.android.mconnectv3.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.ServerTest;
import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.McEnums;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.engineering.EnHomeActivity;
import com.zenbero.android.mconnectv3.engineering.EquipmentListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Start, log in, home, log out, relaunch, config and panic, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginHomeTest extends ServerTest {

	private static LoginActivity start() {
		// next takes the login screen the loading screen started, and fails the test if another
		// screen opens.
		return next(Robolectric.buildActivity(LoadingActivity.class).setup().get(), LoginActivity.class);
	}

	private static void login(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.et_username)).setText(user);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Logs alice in, with the server's "enable engineering" setting as given. */
	private static Activity loginAlice(String engineering, Class<? extends Activity> home) {
		// row finds the config row whose column 0 is the key, and column 1, its value, is
		// overwritten in place: "0" leads to HomeActivity and "1" to EnHomeActivity, as the tests
		// show.
		String[] row = server.row("config", 0, "mCONNECT_ENABLE_MENGINEERING");
		String before = row[1];
		row[1] = engineering;
		try {
			LoginActivity login = start();
			login(login, "alice", "alice123");
			// The home screen is reached while the setting is changed; the finally puts the old
			// value back for later logins.
			return next(login, home);
		} finally {
			row[1] = before;
		}
	}

	/** The labels of the home menu's entries. */
	private static List<Object> menu(Activity home) {
		ListView menu = home.findViewById(R.id.listview);
		List<Object> labels = new ArrayList<>();
		// getItemAtPosition returns the entries themselves, which the tests compare with string
		// labels.
		for (int i = 0; i < menu.getCount(); i++) labels.add(menu.getItemAtPosition(i));
		return labels;
	}

	@Test
	public void loginOpensHomeOrEngineeringHome() {
		HomeActivity home = (HomeActivity) loginAlice("0", HomeActivity.class);
		// The server session made for user 101 has an id starting with "S".
		assertEquals("S", server.sessions.get("101").id.substring(0, 1));
		// the counters come from GetBadge
		await(() -> home.<android.widget.TextView>findViewById(R.id.tv_job_count).length() > 0);
		// the stand-in licenses no module: the home offers only what needs no licence
		String config = home.getString(R.string.configuration), minibar = home.getString(R.string.minibar);
		assertEquals(List.of(config), menu(home));
		// a licensed module's entry appears and opens its screen
		SessionContext.getInstance().getModule().setMinibar(true);
		try {
			HomeActivity licensed = Robolectric.buildActivity(HomeActivity.class).setup().get();
			assertEquals(List.of(minibar, config), menu(licensed));
			licensed.<ListView>findViewById(R.id.listview).performItemClick(null, 0, 0);
			next(licensed, MinibarActivity.class);
		} finally {
			// Reset so no later test sees the licence.
			SessionContext.getInstance().getModule().setMinibar(false);
		}
		// Marking the session logged out and storing it makes the next login go through the login
		// screen instead of a relaunch straight home.
		SessionContext.getInstance().setLogin(false);
		SessionContext.getInstance().persist(home);
		// the engineering home adds the equipment list
		Activity enHome = loginAlice("1", EnHomeActivity.class);
		assertEquals(List.of(config, home.getString(R.string.title_equipment)), menu(enHome));
		// Position 1 is the equipment list entry.
		enHome.<ListView>findViewById(R.id.listview).performItemClick(null, 1, 1);
		ListView list = next(enHome, EquipmentListActivity.class).findViewById(R.id.listview);
		// Opened from the menu, the list shows two entries, not the single pool entry the
		// location-filtered picker shows.
		await(() -> list.getCount() == 2);
	}

	@Test
	public void cConnectLoginGoesThroughTheSecurityService() {
		LoginActivity login = start();
		ConfigContext config = ConfigContext.getInstance();
		// The service type and the security service WSDL URL switch the login to the Login call of
		// that service.
		config.setServiceType(McEnums.ServiceType.CCONNECT);
		config.setServiceUrl(server.base() + "/cc/SecurityService/SecurityService.wsdl");
		login(login, "bob", "bob123");
		next(login, HomeActivity.class);
		// The stored web service session id is the one the server made for user 102.
		assertEquals(server.sessions.get("102").id, SessionContext.getInstance().getWsSessionId());
		assertTrue(server.calls.contains("Login"));
	}

	@Test
	public void wrongPasswordShowsTheServerMessage() {
		LoginActivity login = start();
		login(login, "alice", "wrong");
		// A refused login shows the server's own message as a toast.
		await(() -> "Invalid user name or password.".equals(ShadowToast.getTextOfLatestToast()));
		// No screen is started after the refusal.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyFieldIsRefusedBeforeAnyCall() {
		int calls = server.calls.size();
		login(start(), "alice", "");
		// The empty password is refused on the device with the empty-field message, and the call
		// count shows no request went out.
		assertEquals(login_empty(), ShadowToast.getTextOfLatestToast());
		assertEquals(calls, server.calls.size());
	}

	private static String login_empty() {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.msg_login_empty);
	}

	@Test
	public void logoutReturnsToLoginAndRelaunchWithSessionGoesHome() {
		Activity home = loginAlice("0", HomeActivity.class);
		// a relaunch with the stored session goes straight home
		next(Robolectric.buildActivity(LoadingActivity.class).setup().get(), HomeActivity.class);

		// Logout goes back through the loading screen to login, and the server records the logout
		// for user 101.
		home.findViewById(R.id.btn_logout).performClick();
		next(next(home, LoadingActivity.class), LoginActivity.class);
		assertTrue(server.logouts.contains("101"));
	}

	@Test
	public void configKeepsAnAnsweringUrlAndRefusesABadOne() {
		// A stored earlier URL against which each refused entry is checked to leave it in place.
		String before = "http://127.0.0.1:9/earlier/WS.asmx";
		ConfigContext.getInstance().setServiceUrl(before);
		ConfigContext.getInstance().persist(RuntimeEnvironment.getApplication());
		PrefsUtil.setEnableVibration(RuntimeEnvironment.getApplication(), true);
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		EditText url = config.findViewById(R.id.et_context_url);
		// An empty and a malformed URL each give a toast, and the saved URL stays the earlier one.
		for (String bad : new String[] {"", "not a url"}) {
			url.setText(bad);
			config.findViewById(R.id.btn_send_msg).performClick();
			await(() -> ShadowToast.getLatestToast() != null);
			ConfigContext.getInstance().populate(config); // the saved URL is still the one before
			assertEquals(before, ConfigContext.getInstance().getServiceUrl());
			// Clearing the toast makes the next wait catch a new one.
			ShadowToast.reset();
		}
		// An answering URL is saved and leads on to the loading screen; the GetWSVersion call
		// shows the server was asked.
		url.setText(server.url());
		config.<EditText>findViewById(R.id.et_phone_number).setText("5550199");
		config.findViewById(R.id.btn_send_msg).performClick();
		next(config, LoadingActivity.class);
		assertEquals(server.url(), ConfigContext.getInstance().getServiceUrl());
		assertTrue(server.calls.contains("GetWSVersion"));
		// then the status colours and the server's language files are loaded
		await(() -> McUtils.getLanguageList(config).size() == 3 && SessionContext.getInstance().getStatusColorMap() != null);
		// the vibrate setting stays on, and the phone number is stored, as a restart finds them
		assertTrue(PrefsUtil.isEnableVibration(config));
		// Clearing the phone number in memory and loading from storage shows the number was
		// stored, not just held.
		ConfigContext.getInstance().setPhoneNumber(null);
		ConfigContext.getInstance().populate(config);
		assertEquals("5550199", ConfigContext.getInstance().getPhoneNumber());
		// A new config screen shows the stored vibrate setting and phone number.
		ConfigActivity again = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		assertTrue(again.<CheckBox>findViewById(R.id.vibrate).isChecked());
		assertEquals("5550199", again.<EditText>findViewById(R.id.et_phone_number).getText().toString());
	}

	@Test
	public void configShowsTheLastLogin() {
		Date lastLogin = new Date(1700000000000L);
		SessionContext.getInstance().setUsername("alice");
		PrefsUtil.setTimeLogin(RuntimeEnvironment.getApplication(), lastLogin);
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		// The expected text uses the same formatter and instant as the screen, so it holds in any
		// time zone.
		assertEquals("alice (" + McUtils.formatDateTime(lastLogin, "dd-MM-yyyy HH:mm:ss") + ")",
				config.<TextView>findViewById(R.id.lastrasw).getText().toString());
	}

	@Test
	public void sendToSupportMailsTheLatestLog() throws Exception {
		// the log folder is fixed when McConstants loads, maybe in an earlier test with another storage root
		ShadowEnvironment.setExternalStorageDirectory(new File(McConstants.APP_DIRECTORY).getParentFile().toPath());
		// The storage is reported mounted so the external log folder counts as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File log = new File(McConstants.LOG_OUTPUT_LOCATION, "today.log");
		log.getParentFile().mkdirs();
		Files.write(log.toPath(), "a log line".getBytes());
		LoginActivity login = start(); // the start set the stand-in's URL
		login.findViewById(R.id.btn_config).performClick();
		ConfigActivity config = next(login, ConfigActivity.class);
		config.findViewById(R.id.email).performClick();
		await(() -> shadowOf(config).peekNextStartedActivity() != null);
		// The started intent is a chooser, and the mail intent sits in its EXTRA_INTENT extra.
		Intent mail = shadowOf(config).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@hotel.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The first attachment's authority is the app's file provider, so the zipped log is shared
		// through a content URI.
		Uri zip = mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
		assertEquals("com.zenbero.android.mconnectv3.provider", zip.getAuthority());
	}

	@Test
	public void panicButtonReachesTheServerSoundsTheSirenAndDials() {
		String[] siren = null;
		for (String[] r : server.rows("panic")) {
			// The panic row whose column 1 names the siren setting holds its value in column 2.
			if (r[1].equals("EnablePanicButtonSiren")) siren = r;
		}
		// The siren is on only during login; the session read then keeps it on for the rest of the
		// test, while the finally restores the row.
		siren[2] = "1";
		Activity home;
		try {
			home = loginAlice("0", HomeActivity.class);
		} finally {
			siren[2] = "0";
		}
		// A media info provider lets ShadowMediaPlayer accept any data source when the siren
		// plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		int alerts = server.alerts.size();
		home.findViewById(R.id.btn_panic).performClick();
		await(() -> shadowOf(home).peekNextStartedActivity() != null);
		// The press sent exactly one alert to the server before dialing.
		assertEquals(alerts + 1, server.alerts.size());
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the panic number as a tel: URI.
		assertEquals("tel:5550100", dial.getDataString());
		assertTrue(PrefsUtil.isClickPanic(home)); // the siren plays until the next press
		// The second press stops the siren, clearing the panic flag, and sends no further alert.
		home.findViewById(R.id.btn_panic).performClick();
		assertFalse(PrefsUtil.isClickPanic(home));
		assertEquals(alerts + 1, server.alerts.size());
	}
}
