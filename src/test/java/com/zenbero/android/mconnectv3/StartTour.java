package com.zenbero.android.mconnectv3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command (not part of the test run): with the server stand-in running, it
 * launches the app from the manifest's launcher activity, follows the screens it opens and prints
 * what each shows; given -Dtour.user and -Dtour.password it logs in on the login screen. The last
 * screen is written to target/last-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour extends ServerTest {

	@Test
	public void tour() throws Exception {
		String user = System.getProperty("tour.user", "");
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = null;
		while (intent != null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(cls, intent).setup().get();
			intent = settle(screen);
			System.out.println("== " + cls.getSimpleName());
			print(screen.getWindow().getDecorView());
			if (intent == null && !user.isEmpty() && screen.findViewById(R.id.btn_login) != null) {
				((EditText) screen.findViewById(R.id.et_username)).setText(user);
				((EditText) screen.findViewById(R.id.et_password)).setText(System.getProperty("tour.password", ""));
				System.out.println("-- log in as " + user);
				screen.findViewById(R.id.btn_login).performClick();
				user = "";
				intent = settle(screen);
			}
		}
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/last-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("-- last screen written to target/last-screen.png");
	}

	/** Lets the screen's background work finish (10 s at most); the activity it started, if any. */
	private static Intent settle(Activity screen) throws InterruptedException {
		for (int i = 0; i < 200 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String text = tv.getText().length() > 0 ? tv.getText().toString()
					: tv.getHint() == null ? "" : "[" + tv.getHint() + "]";
			if (!text.isEmpty()) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
