package com.zenbero.android.mconnectv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.main.LoadingActivity;
import com.zenbero.android.mconnectv3.main.LoginActivity;

import stubs.server.Server;

/**
 * Base of the tests that reach the server stand-in: each test class gets a fresh one from the seed,
 * on 127.0.0.1 at the port of the built-in service URL (the build sets it with -Dbuiltin.service.url), which the start screen
 * writes over the setting.
 */
public abstract class ServerTest {
	protected static Server server;

	@BeforeClass
	public static void startServer() throws Exception {
		URI url = URI.create(BuildConfig.BUILTIN_SERVICE_URL);
		assertEquals("build with -Dbuiltin.service.url=http://127.0.0.1:PORT/WS.asmx", "127.0.0.1", url.getHost());
		server = Server.start(url.getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Lets the app's tasks still running when a test ends post their results within that test: a test that ends
	 * on what the stand-in received would otherwise leave a reply to the next one.
	 */
	@After
	public void finishTasks() {
		await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Runs the main looper until cond holds (background tasks post their results to it). */
	public static void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for from to start an activity, checks it is screen, and opens it. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Opens screen from home by the intent its home menu entry sends: the menu offers only what the login
	 * licenses, and the stand-in licenses no module, so the tests begin behind that gate.
	 */
	public static <T extends Activity> T open(Activity home, Class<T> screen) {
		home.startActivity(new Intent(home, screen));
		return next(home, screen);
	}

	/** Logs a seeded user in (password user + "123") from the start screen and opens the home screen reached. */
	@SuppressWarnings("unchecked")
	public static Activity loginAs(String user) throws ClassNotFoundException {
		SessionContext.getInstance().setLogin(false);
		SessionContext.getInstance().persist(RuntimeEnvironment.getApplication());
		LoginActivity login = next(Robolectric.buildActivity(LoadingActivity.class).setup().get(), LoginActivity.class);
		((EditText) login.findViewById(R.id.et_username)).setText(user);
		((EditText) login.findViewById(R.id.et_password)).setText(user + "123");
		login.findViewById(R.id.btn_login).performClick();
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent home = shadowOf(login).getNextStartedActivity();
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(home.getComponent().getClassName());
		return Robolectric.buildActivity(screen, home).setup().get();
	}
}
