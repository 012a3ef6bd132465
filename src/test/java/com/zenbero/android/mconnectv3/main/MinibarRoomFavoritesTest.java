/*
 * Covers the minibar, room status and favourite link screens, each opened from the engineering
 * home after a login as alice. The local open helper patches the server's minibar posting type
 * only for the duration of the login, so the home screen reads the chosen type while later tests
 * see the seed value. toastIs waits for a toast, checks it and clears it, so consecutive
 * validation steps each need a new toast. The tests then compare the server's recorded postings,
 * room statuses and calls with what the screens submitted.
 */
package com.zenbero.android.mconnectv3.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.ServerTest;
import com.zenbero.android.mconnectv3.engineering.EnHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Minibar (total and itemized), room status and favourite links, reached from home, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MinibarRoomFavoritesTest extends ServerTest {

	/** Logs alice in with the server's minibar posting type as given, and opens screen as its home entry would. */
	private static <T extends Activity> T open(String minibarType, Class<T> screen) {
		// The config row is the server's own array, so writing its value slot changes what the
		// login reads. The finally block restores it even if the login fails.
		String[] row = server.row("config", 0, "mCONNECT_MINIBAR_POSTING_TYPE");
		String before = row[1];
		row[1] = minibarType;
		HomeActivity home;
		try {
			// The loading screen is started as on launch and leads to the login screen.
			LoginActivity login = next(Robolectric.buildActivity(LoadingActivity.class).setup().get(), LoginActivity.class);
			((EditText) login.findViewById(R.id.et_username)).setText("alice");
			((EditText) login.findViewById(R.id.et_password)).setText("alice123");
			login.findViewById(R.id.btn_login).performClick();
			home = next(login, EnHomeActivity.class); // the seed enables engineering
		} finally {
			row[1] = before;
		}
		return open(home, screen);
	}

	private static void toastIs(int text) {
		// The toast is reset after checking, so the next toastIs cannot match a stale toast.
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	@Test
	public void totalPostingIsCheckedAndRecorded() {
		MinibarActivity minibar = open("1", MinibarActivity.class);
		ListView choices = minibar.findViewById(R.id.minbar_listview);
		assertEquals(1, choices.getCount()); // posting type 1: the total only
		choices.performItemClick(null, 0, 0);
		TotalMinbarActivity total = next(minibar, TotalMinbarActivity.class);
		EditText room = total.findViewById(R.id.total_minibar_room_num), amount = total.findViewById(R.id.total_minibar_amount);
		// The current count is the baseline: the new posting appears at index postings.
		int postings = server.postings.size();
		amount.setText("12.50");
		total.findViewById(R.id.total_minibar_submit).performClick();
		// The checks run in order: a missing room number first, then a non-numeric amount, then a
		// room the server rejects.
		toastIs(R.string.please_input_roomnumber);
		room.setText("1001");
		amount.setText("twelve");
		total.findViewById(R.id.total_minibar_submit).performClick();
		toastIs(R.string.please_input_total_amount);
		room.setText("1003"); // no guest there: the server refuses
		amount.setText("12.50");
		total.findViewById(R.id.total_minibar_submit).performClick();
		toastIs(R.string.update_fail);
		assertFalse(total.isFinishing());
		room.setText("1001");
		total.findViewById(R.id.total_minibar_submit).performClick();
		await(total::isFinishing);
		assertEquals(postings + 1, server.postings.size());
		Map<String, String> p = server.postings.get(postings);
		assertEquals("1001 12.50", p.get("RoomNo") + " " + p.get("TotalAmount"));
	}

	@Test
	public void itemizedBillMergesRepeatsAndPostsItsTotal() {
		MinibarActivity minibar = open("2", MinibarActivity.class);
		ListView choices = minibar.findViewById(R.id.minbar_listview);
		assertEquals(1, choices.getCount()); // posting type 2: itemized only
		choices.performItemClick(null, 0, 0);
		ItemizedMinbarActivity bill = next(minibar, ItemizedMinbarActivity.class);
		EditText room = bill.findViewById(R.id.itemized_minibar_room_num);
		room.setText("1001");
		room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// An Enter key press in the room field looks up the guest in that room. The name arrives
		// asynchronously and may carry more text after it.
		await(() -> bill.<EditText>findViewById(R.id.itemized_minibar_guestName).getText().toString().startsWith("Mr. Tom Baker"));
		Spinner items = bill.findViewById(R.id.itemized_minibar_items_spinner);
		await(() -> items.getCount() == 4);
		add(bill, items, 0, "2"); // Coke 4.50
		add(bill, items, 2, "1"); // Nuts 6.00
		add(bill, items, 0, "1"); // one more Coke joins its line
		assertEquals(2, bill.<ListView>findViewById(R.id.itemized_minibar_itemListView).getCount());
		// 3 Cokes at 4.50 plus 1 Nuts at 6.00 comes to 13.50 + 6.00 = 19.50.
		assertEquals("$19.50", bill.<TextView>findViewById(R.id.itemized_minbar_total).getText().toString());
		int postings = server.postings.size();
		bill.findViewById(R.id.itemized_minibar_submit).performClick();
		await(bill::isFinishing);
		Map<String, String> p = server.postings.get(postings);
		// Item is sent as item-id|quantity pairs joined by ";": the merged Coke line posts as 1|3,
		// and the Nuts at spinner position 2 posts as 3|1.
		assertEquals("1001 1|3;3|1 19.50", p.get("RoomNo") + " " + p.get("Item") + " " + p.get("TotalAmount"));
	}

	private static void add(ItemizedMinbarActivity bill, Spinner items, int position, String qty) {
		items.setSelection(position);
		// The screen updates selectedPosition from its spinner listener, which may run later than
		// setSelection, so the helper waits before typing the quantity and adding.
		await(() -> bill.selectedPosition == position);
		bill.<EditText>findViewById(R.id.itemized_minibar_qty).setText(qty);
		bill.findViewById(R.id.itemized_minibar_add).performClick();
	}

	@Test
	public void roomStatusIsChosenAndSetOnTheServer() {
		RoomStatusActivity screen = open("1", RoomStatusActivity.class);
		ListView list = screen.findViewById(R.id.room_status_listview);
		// The list has to be laid out with at least four rows, so that getChildAt(3) exists for
		// the click below.
		await(() -> list.getCount() == 5 && list.getChildCount() > 3);
		screen.findViewById(R.id.room_status_submit).performClick();
		toastIs(R.string.please_input_roomnumber);
		screen.<EditText>findViewById(R.id.room_status_room_num).setText("1002");
		screen.findViewById(R.id.room_status_submit).performClick();
		toastIs(R.string.please_select_room_status);
		View recycled = list.getAdapter().getView(0, null, list); // a row scrolled off is reused for another
		// Row 0's view is passed back in as the convert view for row 3, and it must show row 3's
		// text.
		assertEquals("Occupied Dirty", ((TextView) list.getAdapter().getView(3, recycled, list).findViewById(R.id.tv_item_text)).getText());
		list.getChildAt(3).performClick(); // Occupied Dirty
		screen.findViewById(R.id.room_status_submit).performClick();
		await(screen::isFinishing);
		// "Occupied Dirty" is stored on the server as the code "OD".
		assertEquals("OD", server.roomStatuses.get("1002"));
	}

	@Test
	public void roomStatusRoomIsScannedWhenTheServerEnablesIt() {
		RoomStatusActivity screen = open("1", RoomStatusActivity.class);
		ListView list = screen.findViewById(R.id.room_status_listview);
		await(() -> list.getCount() == 5 && list.getChildCount() > 3);
		screen.findViewById(R.id.qr_camera).performClick(); // the seed has mCONNECT_QR_CODE_ROOM_STATUS on
		Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MCNQRScanActivity.class.getName(), scan.getComponent().getClassName());
		// The scan screen is started for a result with request type 4.
		assertEquals(4, scan.getIntExtra("type", 0));
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "roomstatus|LOC1002"));
		// The scanned "roomstatus|LOC1002" result is reduced to the room number 1002.
		assertEquals("1002", screen.<EditText>findViewById(R.id.room_status_room_num).getText().toString());
		list.getChildAt(1).performClick(); // Vacant Dirty
		screen.findViewById(R.id.room_status_submit).performClick();
		await(screen::isFinishing);
		assertEquals("VD", server.roomStatuses.get("1002"));
	}

	@Test
	public void favouriteLinksOfATypeAreListedAndOpenInTheBrowser() {
		FavoritesActivity screen = open("1", FavoritesActivity.class);
		ListView list = screen.findViewById(R.id.favorites_listview);
		await(() -> list.getCount() == 2);
		screen.<Spinner>findViewById(R.id.favorites_favoritesType).setSelection(1); // External
		await(() -> list.getCount() == 2 && "Weather".equals(((com.zenbero.android.mconnectv3.manager.model.FavouriteLink) list.getItemAtPosition(0)).getTitle()));
		// Clicking position 1 opens that link's URL with ACTION_VIEW, for a browser to handle.
		list.performItemClick(null, 1, 1);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://airlines.example.test/", view.getDataString());
		assertTrue(server.calls.contains("getFavouriteLink"));

		// a type picked while another type's links load is loaded after them
		Spinner types = screen.findViewById(R.id.favorites_favoritesType);
		// While the monitor is held, the Guest stuff request is sent but not answered, and
		// Internal is picked meanwhile. Once the lock is released, the list must end on Internal's
		// links.
		synchronized (server) { // the stand-in answers once both types are picked
			int calls = server.calls.size();
			types.setSelection(2); // Guest stuff
			await(() -> server.calls.size() > calls);
			types.setSelection(0); // Internal
			// Idling for a second lays out the spinner, so its selection of Internal is delivered
			// while the earlier request is still unanswered.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // lays the spinner out
		}
		await(() -> "Staff Directory".equals(((com.zenbero.android.mconnectv3.manager.model.FavouriteLink) list.getItemAtPosition(0)).getTitle()));
	}
}
