/*
 * Robolectric tests that log a user in against the test server and then drive each notification
 * path the way the system would: they pop started-service intents, run those services by hand,
 * fire scheduled alarms, publish MQTT messages or hand FCM and GCM messages to the app's services,
 * then wait for the posted notification, dialog or toast. Notification ids encode their source, so
 * job notifications are looked up at 20000000 plus the job ID and message notifications at
 * 10000000 plus the message ID. Helpers share the app, the notification manager and the pull
 * service started at login; a local mosquitto broker started for the MQTT tests stays up until the
 * JVM exits.
 */
package com.zenbero.android.mconnectv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.engineering.EnHomeActivity;
import com.zenbero.android.mconnectv3.main.HomeActivity;
import com.zenbero.android.mconnectv3.main.JobDetailActivity;
import com.zenbero.android.mconnectv3.main.LoadingActivity;
import com.zenbero.android.mconnectv3.main.MyMessageDetailActivity;
import com.zenbero.android.mconnectv3.manager.model.JobModel;
import com.zenbero.android.mconnectv3.manager.model.MessageModel;
import com.zenbero.android.mconnectv3.smartpush.SmartPush;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import stubs.server.Server;

/** Pulled and pushed notifications, the session check, the update check and the network state, from a login. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends ServerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = app.getSystemService(NotificationManager.class);
	private PullNotificationService pulling;

	/**
	 * Clears the private static mInstance by reflection, passing null as the target because the
	 * field is static, so no SmartPush from an earlier test carries over.
	 */
	@Before
	public void freshPush() throws Exception {
		// one SmartPush per app process: a test's app is a new process
		Field instance = SmartPush.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Logs alice in with engineering on (a job notification then opens the job) and runs the service home starts. */
	private HomeActivity loginAlice() throws Exception {
		// row returns the config row itself, so writing index 1 changes what the server sends; the
		// finally puts the old value back so later logins see it unchanged.
		String[] eng = server.row("config", 0, "mCONNECT_ENABLE_MENGINEERING");
		String before = eng[1];
		HomeActivity home;
		try {
			eng[1] = "1";
			// The cast fails with ClassCastException if the login did not land on the engineering
			// home.
			home = (EnHomeActivity) loginAs("alice");
		} finally {
			eng[1] = before;
		}
		// Login only queues the service start; the queued intent is taken, and the service is
		// created and given one start command by hand, as the system would.
		pulling = Robolectric.buildService(PullNotificationService.class, started(PullNotificationService.class, null))
				.create().startCommand(0, 1).get();
		return home;
	}

	/** The next service started of the class (and action, if given), skipping others. */
	private Intent started(Class<?> service, String action) {
		// Intents that do not match are popped and lost, so a later call cannot find them; an
		// empty queue ends in AssertionError.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (i.getComponent().getClassName().equals(service.getName()) && (action == null || action.equals(i.getAction())))
				return i;
		}
		throw new AssertionError("not started: " + service);
	}

	/** Fires the alarm set for the receiver, as the system does when it is due. */
	private void fire(Class<?> receiver) throws Exception {
		// Only the first alarm whose saved intent targets the receiver is sent; sending its
		// PendingIntent delivers the broadcast at once instead of at its trigger time.
		for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				a.operation.send();
				return;
			}
		}
		fail("no alarm for " + receiver);
	}

	private Notification shown(int id) {
		// Waits rather than reading once, because posting can follow asynchronous work started by
		// the alarm or message.
		await(() -> shadowOf(nm).getNotification(id) != null);
		return shadowOf(nm).getNotification(id);
	}

	/** Waits for an alert dialog with the message, and returns it. */
	private static AlertDialog dialog(String message) {
		// The message is a CharSequence, so String.valueOf makes equals compare text.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Intent tap(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private JobModel jobOf(Notification n) {
		Intent tap = tap(n);
		assertEquals(JobDetailActivity.class.getName(), tap.getComponent().getClassName());
		return (JobModel) tap.getSerializableExtra("JobModel");
	}

	@Test
	public void jobAlarmNotifiesANewJobWhoseTapOpensIt() throws Exception {
		loginAlice();
		// The pull service's foreground notification opens the home screen when tapped.
		assertEquals(HomeActivity.class.getName(),
				tap(shadowOf(pulling).getLastForegroundNotification()).getComponent().getClassName());
		Map<String, String> job = server.addJob("103", "1001", "1", 2, "101", "");
		// GetBadge calls are counted before the alarm, so the await below proves a new refresh
		// rather than the one made at login.
		long badges = server.calls.stream().filter("GetBadge"::equals).count();
		fire(PullJobReceiver.class);
		// Job notifications use 20000000 plus the job ID; for example, ID 42 gives 20000042.
		Notification n = shown(20000000 + Integer.parseInt(job.get("ID")));
		assertEquals(job.get("WorkOrder"), jobOf(n).getJobNum());
		// the home counters are refreshed
		await(() -> server.calls.stream().filter("GetBadge"::equals).count() > badges);
	}

	@Test
	public void messageAlarmNotifiesANewMessageWhoseTapOpensIt() throws Exception {
		loginAlice();
		Map<String, String> msg = server.addMessage("103", "101", "", "Lobby needs towels", System.currentTimeMillis()).get(0);
		fire(PullMsgReceiver.class);
		// Message notifications use 10000000 plus the message ID, and the tap carries a
		// MessageModel whose done ID equals that ID.
		Intent tap = tap(shown(10000000 + Integer.parseInt(msg.get("MsgID"))));
		assertEquals(MyMessageDetailActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(Long.parseLong(msg.get("MsgID")), ((MessageModel) tap.getSerializableExtra("msg")).getMsgDoneId());
	}

	@Test
	public void loginElsewhereMakesTheCheckShowTheDialogAndLogOut() throws Exception {
		HomeActivity home = loginAlice();
		// Storing a session for user 101 with a different session ID and device makes the next
		// pull alarm's session check fail.
		server.sessions.put("101", new Server.Session("S-other", "101", "alice", "another-phone", "7", ""));
		fire(PullJobReceiver.class);
		dialog("User alice has logged in on another device.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(home, LoadingActivity.class);
		assertFalse(SessionContext.getInstance().isLogin());
		// Logging out also stops the pull service, which the next stopped-service entry shows.
		assertEquals(PullNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void newerVersionShowsTheUpdateDialogAndYesOpensTheDownload() throws Exception {
		HomeActivity home = loginAlice();
		fire(AutoUpdateReceiver.class);
		dialog(app.getString(R.string.new_version_available)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Yes opens the AppUrl setting from the server as an ACTION_VIEW intent.
		assertEquals(server.value("setting", "AppUrl"), view.getDataString());
	}

	@Test
	public void mqttJobPayloadOnTheDeviceTopicGivesTheNotification() throws Exception {
		// The mqtt.url system property can point at another broker; its port decides where a local
		// broker is started.
		String broker = System.getProperty("mqtt.url", "tcp://127.0.0.1:1883");
		startBroker(URI.create(broker).getPort());
		// The fixed ANDROID_ID is also the topic published to below, so the device's topic is its
		// Android ID.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		SmartPush.saveConfigPushPrefs(app, broker, SmartPush.PUSH_TYPE_MQTT);
		// the system's part: the bound service is this one
		MQTTService mqtt = Robolectric.setupService(MQTTService.class);
		// Binding to MQTTService then returns this instance's binder, standing in for the system's
		// binding.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MQTTService.class), mqtt.onBind(null));
		loginAlice();
		// Publishing waits for the connection because the broker drops a QoS 0, non-retained
		// message sent before the subscription exists.
		await(mqtt::isConnected);

		Map<String, String> job = server.addJob("103", "1002", "2", 1, "101", "");
		MqttClient backEnd = new MqttClient(broker, "backend-test", null);
		backEnd.connect();
		backEnd.publish("a1b2c3d4e5f60718", ("{\"data_type\":\"JOB\",\"data_id\":\"" + job.get("WorkOrder")
				+ "\",\"notification_title\":\"New job\",\"notification_content\":\"New job\"}").getBytes(), 0, false);
		backEnd.disconnect();
		assertEquals(job.get("WorkOrder"), jobOf(shown(20000000 + Integer.parseInt(job.get("ID")))).getJobNum());
		// Disconnecting keeps this client from holding the shared broker into later tests.
		mqtt.disconnect();
	}

	@Test
	public void mqttServiceConnectsOnTheNetworkBroadcastPassesNestedValuesAndLetsGoWhenDestroyed() throws Exception {
		String broker = System.getProperty("mqtt.url", "tcp://127.0.0.1:1883");
		startBroker(URI.create(broker).getPort());
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		ReflectionHelpers.setField(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), "mTypeName", "MOBILE"); // as on a device
		ReflectionHelpers.setField(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI), "mTypeName", "WIFI");
		for (int run = 0; run < 2; run++) { // a service made again connects as well
			ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class).create();
			MQTTService mqtt = service.get();
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // before a binder sets the URL
			// Idling runs the first broadcast's handling before the URL is set, so a broadcast
			// without a URL must not break the later connect.
			shadowOf(Looper.getMainLooper()).idle();
			// A one-element array lets the handler lambda store the received Bundle.
			Bundle[] got = {null};
			mqtt.setHandler(new Handler(Looper.getMainLooper(), m -> (got[0] = m.getData()) != null));
			mqtt.setmURL(broker);
			mqtt.setmTopic("device-" + run);
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			await(mqtt::isConnected);
			MqttClient backEnd = new MqttClient(broker, "backend-test", null);
			backEnd.connect();
			// The nested payload, a data object plus an ids array, must arrive flattened, with
			// data_type and data_id as top-level Bundle keys.
			backEnd.publish("device-" + run, "{\"data\":{\"data_type\":\"JOB\"},\"ids\":[{\"data_id\":\"7\"}]}".getBytes(), 0, false);
			backEnd.disconnect();
			await(() -> got[0] != null);
			assertEquals("JOB", got[0].getString("data_type"));
			assertEquals("7", got[0].getString("data_id"));
			service.destroy();
			// Destroying the service must drop its broker connection.
			await(() -> !mqtt.isConnected());
		}
	}

	/** Starts Debian's mosquitto on 127.0.0.1 at the port unless a broker answers there already. */
	private static void startBroker(int port) throws Exception {
		// A successful connect means a broker already listens there, as in later tests once one
		// has been started.
		try (Socket s = new Socket("127.0.0.1", port)) {
			return;
		} catch (Exception notRunning) {
		}
		File conf = new File("target/mosquitto-" + port + ".conf");
		// The config binds only to loopback and accepts clients without credentials; broker output
		// goes to target/mosquitto.log.
		Files.write(conf.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\n").getBytes());
		Process broker = new ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.getPath()).redirectErrorStream(true)
				.redirectOutput(new File("target/mosquitto.log")).start();
		// The broker outlives the test and is killed only when the JVM shuts down.
		Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
		await(() -> {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void fcmTokenGoesToTheServerAndAMessageGivesTheNotification() throws Exception {
		loginAlice(); // FCM is the default push type
		await(() -> PrefsUtil.isUpdatedToken(app));
		// The token saved on the device must equal the one the server stored for user 101.
		assertEquals(PrefsUtil.getPushToken(app), server.tokens.get("101"));

		Map<String, String> job = server.addJob("103", "LOBBY", "2", 1, "101", "");
		FirebaseMessagingService.deliver(app, new RemoteMessage(Map.of("data_type", "JOB", "data_id", job.get("WorkOrder"),
				"notification_title", "New job", "notification_content", "New job")));
		// started takes the intent that FCM delivery queued for the service, and the service is
		// then run with it.
		Robolectric.buildService(MyFirebaseMessagingService.class,
				started(MyFirebaseMessagingService.class, FirebaseMessagingService.ACTION_MESSAGING_EVENT)).create().startCommand(0, 2);
		assertEquals(job.get("WorkOrder"), jobOf(shown(20000000 + Integer.parseInt(job.get("ID")))).getJobNum());
	}

	@Test
	public void gcmRegistrationSendsTheTokenAndAMessageGivesTheNotification() throws Exception {
		// Switches the push type to GCM before login, so the login takes the GCM path.
		SmartPush.saveConfigPushPrefs(app, "", SmartPush.PUSH_TYPE_GCM);
		loginAlice();
		// the GCM client's part: it hands the registration and then a message to the app's service
		Robolectric.buildService(GCMIntentService.class, started(GCMIntentService.class, GCMBaseIntentService.ACTION_REGISTRATION))
				.create().startCommand(0, 1);
		await(() -> GCMRegistrar.isRegisteredOnServer(app));
		assertEquals(GCMRegistrar.getRegistrationId(app), server.tokens.get("101"));

		Map<String, String> job = server.addJob("103", "KIT3", "1", 3, "101", "");
		// The push extras use the same data keys as the FCM test and produce the same job
		// notification id.
		Intent push = new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("data_type", "JOB")
				.putExtra("data_id", job.get("WorkOrder")).putExtra("notification_content", "New job");
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 2);
		assertEquals(job.get("WorkOrder"), jobOf(shown(20000000 + Integer.parseInt(job.get("ID")))).getJobNum());
	}

	@Test
	public void alarmsFollowTheSettings() {
		PrefsUtil.setJobPullingInterval(app, 5); // at least 20 s
		PrefsUtil.setMsgPullingInterval(app, 0); // off
		PrefsUtil.setConfigValue(app, "CHECK_NEW_VERSION_CONFIG_PAUSED", true); // "No" on the update dialog: a day
		long now = System.currentTimeMillis();
		Robolectric.buildService(PullNotificationService.class).create().startCommand(0, 1);
		List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
		// Only two alarms exist, the job pull and the version check; a message interval of 0
		// schedules none.
		assertEquals(2, alarms.size());
		for (ScheduledAlarm a : alarms) {
			boolean job = shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(PullJobReceiver.class.getName());
			// The job alarm falls due 20 s ahead and the version check 86400 s, one day, ahead,
			// each within 2 s.
			assertEquals((job ? 20 : 86400) * 1000L, a.triggerAtTime - now, 2000);
		}
		// The pause flag is cleared once the one-day delay has been scheduled.
		assertFalse(PrefsUtil.getConfigValue(app, "CHECK_NEW_VERSION_CONFIG_PAUSED", false));
	}

	@Test
	public void lostNetworkShowsTheNoNetworkNotificationUntilItIsBack() throws Exception {
		loginAlice();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		boolean[] online = {true};
		// The listener records the latest connectivity state that the receiver reports.
		CheckNetworkConnectivityReceiver.register(app, has -> online[0] = has);
		// A null active network counts as offline; the broadcast and the next alarm then post
		// notification 3000 and the no-network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		fire(PullJobReceiver.class);
		shown(3000);
		assertEquals(app.getString(R.string.network_connection_unavailable), ShadowToast.getTextOfLatestToast());
		assertFalse(online[0]);

		shadowOf(cm).setActiveNetworkInfo(network);
		fire(PullJobReceiver.class);
		// Restoring the network and firing again removes notification 3000.
		await(() -> shadowOf(nm).getNotification(3000) == null);
	}

	@Test
	public void appUpdateSwitchesToTheBuiltInUrl() {
		ConfigContext config = ConfigContext.getInstance();
		// An old URL on port 9 is stored; the package-replaced broadcast must swap it for the
		// built-in one.
		config.setServiceUrl("http://127.0.0.1:9/old/WS.asmx");
		config.persist(app);
		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		await(() -> BuildConfig.BUILTIN_SERVICE_URL.equals(ConfigContext.getInstance().getServiceUrl()));
		// populate reloads from storage, proving that the new URL was persisted and not only set
		// in memory.
		ConfigContext.getInstance().populate(app);
		assertEquals(BuildConfig.BUILTIN_SERVICE_URL, ConfigContext.getInstance().getServiceUrl());
	}
}
