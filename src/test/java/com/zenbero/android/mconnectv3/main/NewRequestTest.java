/*
 * Drives each new-request screen through Robolectric the way a user would: typing into the where,
 * who and search fields, waiting for asynchronous lookups, adding items with the bottom bar's left
 * button and submitting with its middle one. Most tests then read the jobs the test server
 * recorded, taking the last entries of server.jobs, so they rely on jobs being appended in the
 * order a submit makes them. The helpers enter, addItem, submit, names and engineeringJobs keep
 * the order the forms need: place first, then item and runner, then submit. A login before each
 * test gives the screens a session, and tests that change server rows or preferences put them back
 * in finally blocks.
 */
package com.zenbero.android.mconnectv3.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.ServerTest;
import com.zenbero.android.mconnectv3.common.ui.BottomBar;
import com.zenbero.android.mconnectv3.common.ui.McDatePickerDialog;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.dao.entity.Location;
import com.zenbero.android.mconnectv3.engineering.EquipmentListActivity;
import com.zenbero.android.mconnectv3.engineering.InterDeptRequestActivity;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.ServiceItemViewModel;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** New requests of each kind, from their screens to jobs the server stand-in holds. */
@RunWith(RobolectricTestRunner.class)
public class NewRequestTest extends ServerTest {

	/**
	 * The home screen reached by the login before each test; tests open screens from it or use it
	 * as the context for preference calls.
	 */
	private HomeActivity home;

	@Before
	public void login() throws Exception {
		// The cast assumes the login lands on the plain home screen, which the menu test and the
		// preference calls below rely on.
		home = (HomeActivity) loginAs("alice");
	}

	/**
	 * Fires the IME search action after setting the text, the same path the keyboard's search key
	 * takes, so the field's editor-action listener starts its lookup.
	 */
	static void enter(Activity a, int id, String text) {
		EditText e = a.findViewById(id);
		e.setText(text);
		e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Searches an item by term, waits until it is chosen and adds it. */
	static void addItem(NewRequestBaseActivity a, String term) {
		// Position 0 is the first entry of the runner spinner, which the tests expect to be the
		// freest runner.
		addItem(a, term, 0);
	}

	/** The same, given to the free runner at position runner (the freest first). */
	static void addItem(NewRequestBaseActivity a, String term, int runner) {
		enter(a, R.id.commonSearchServiceEtId, term);
		// The item lookup is asynchronous; waiting here keeps the runner choice and the add from
		// running before the chosen item is on the request.
		await(() -> a.request.isItemSelected());
		Spinner runners = a.findViewById(R.id.runnerSp);
		// The runner list fills only after the item is chosen, so selecting before the adapter
		// exists would have nothing to select.
		await(() -> runners.getAdapter() != null);
		runners.setSelection(runner);
		((BottomBar) a.findViewById(R.id.footBarView)).getLeftTv().performClick();
	}

	/** Submits and returns the jobs made, checked against the job numbers the screen shows. */
	static Map<String, String>[] submit(NewRequestBaseActivity a, int count) {
		((BottomBar) a.findViewById(R.id.footBarView)).getMiddleTv().performClick();
		// The screen finishes once the submit is done; waiting for that keeps the job list read
		// below from racing the submit.
		await(a::isFinishing);
		@SuppressWarnings("unchecked")
		Map<String, String>[] made = server.jobs.subList(server.jobs.size() - count, server.jobs.size()).toArray(new Map[0]);
		for (Map<String, String> j : made) {
			// Every job's work order number must appear in the latest toast, so a single toast
			// lists all the numbers one submit made.
			assertTrue(ShadowToast.getTextOfLatestToast().contains(j.get("WorkOrder")));
			// A non-empty AssignToID shows each job was given to someone.
			assertTrue(j.get("AssignToID").length() > 0);
		}
		return made;
	}

	@Test
	public void guestRequestForARoomMakesAJobPerItem() {
		// setup runs create, start and resume, so views and listeners exist before the first
		// entry.
		GuestRequestActivity2 a = Robolectric.buildActivity(GuestRequestActivity2.class).setup().get();
		enter(a, R.id.commonWhereEtId, "1002");
		// The room lookup is asynchronous; the who field is read only after the room number is on
		// the request.
		await(() -> "1002".equals(a.request.getRoomNo()));
		assertEquals("Ms. Ana Silva", a.<EditText>findViewById(R.id.commonWhoEtId).getText().toString());
		a.findViewById(R.id.iv_info).performClick();
		// next takes the activity the info icon started, here the guest details screen.
		GuestDetails guest = next(a, GuestDetails.class);
		assertTrue(guest.<TextView>findViewById(R.id.tv_detail).getText().toString().contains("Ms. Ana Silva"));
		addItem(a, "towel");
		// The second item goes to the runner at spinner position 1 while the first keeps position
		// 0; the AssignToID checks below cover both choices.
		addItem(a, "pillow", 1);
		ListView items = a.findViewById(R.id.service_item_list);
		// getView with no convert view builds the row of the second added item; clicking it opens
		// that item's detail screen.
		items.getAdapter().getView(1, null, items).performClick();
		NewRequestItemDetailActivity detail = next(a, NewRequestItemDetailActivity.class);
		// The detail starts with the item name and its quantity of 1.
		assertTrue(detail.<TextView>findViewById(R.id.tv_detail).getText().toString().startsWith("Extra Pillow\nQty: 1"));
		Map<String, String>[] jobs = submit(a, 2);
		// Jobs come back in the order their items were added.
		assertEquals("Bath Towel", jobs[0].get("Item"));
		assertEquals("Extra Pillow", jobs[1].get("Item"));
		assertEquals("1002", jobs[1].get("RoomNo"));
		assertEquals("104", jobs[0].get("AssignToID")); // Dave, the freest runner
		assertEquals("101", jobs[1].get("AssignToID")); // Alice, chosen
		// the job is made for the guest's first name
		assertEquals("Ana", jobs[1].get("GuestName"));
	}

	@Test
	public void homeMenuOpensANonGuestRequestForALocation() {
		// open starts the new-request kinds list from the home screen.
		NewRequestActivity kinds = open(home, NewRequestActivity.class);
		ListView list = kinds.findViewById(R.id.listview);
		// the stand-in licenses no module: only the non-guest request is offered
		assertEquals(1, list.getAdapter().getCount());
		// A click at position 0 with a null view is enough for the list's item-click listener to
		// start the non-guest form.
		list.performItemClick(null, 0, 0);
		NonGuestRequestActivity2 a = next(kinds, NonGuestRequestActivity2.class);
		enter(a, R.id.commonWhereEtId, "lobby");
		// The typed text "lobby" resolves to the code "LOBBY"; the wait compares the code on the
		// request, not the typed text.
		await(() -> "LOBBY".equals(a.request.getLocationCode()));
		// reported by the user, or by a user found by name
		assertEquals("alice", a.<EditText>findViewById(R.id.commonWhoEtId).getText().toString());
		// A name typed in the who field is searched, and once the lookup returns the text is
		// replaced by the matched user's full name, which the next wait checks.
		enter(a, R.id.commonWhoEtId, "dave");
		await(() -> a.<EditText>findViewById(R.id.commonWhoEtId).getText().toString().equals("Dave Koh"));
		addItem(a, "towel");
		addItem(a, "pillow");
		Map<String, String>[] jobs = submit(a, 2);
		assertEquals("Lobby", jobs[0].get("Location"));
		// The second job also carries the reporter picked by name, so the who choice applies to
		// every job of the submit.
		assertEquals("Dave Koh", jobs[1].get("ReportedByName"));
	}

	@Test
	public void interDepartmentRequestForALocation() {
		InterDepartmentRequestActivity2 a = Robolectric.buildActivity(InterDepartmentRequestActivity2.class).setup().get();
		enter(a, R.id.commonWhereEtId, "kitchen");
		// "kitchen" matches the location whose code is KIT3.
		await(() -> "KIT3".equals(a.request.getLocationCode()));
		// scheduled for tomorrow
		a.findViewById(R.id.commonWhenDate).performClick();
		// The date field opens an McDatePickerDialog, which is then the latest dialog.
		McDatePickerDialog day = (McDatePickerDialog) ShadowDialog.getLatestDialog();
		// Starting from now in the user's time zone and adding one day gives the user's tomorrow;
		// near midnight it can differ by a day from the device's.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.setTime(DateTimeHelper.getDateByTimeZone(new Date())); // tomorrow on the user's clock
		tomorrow.add(Calendar.DATE, 1);
		// Calendar.MONTH and DatePicker.updateDate both count months from 0, so the month passes
		// through unchanged.
		day.getDatePicker().updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
		// The positive button applies the picked date to the request.
		day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The "late" search adds its first match as the first item.
		addItem(a, "late");
		// the towel from the top items (a header and the six items of most jobs)
		Spinner top = a.findViewById(R.id.commonTopServiceSpId);
		// Position 0 is the header, so positions 1 to 6 hold the items.
		await(() -> top.getCount() == 7);
		for (int i = 1; i < 7; i++) {
			// Selecting by label rather than a fixed index keeps the test independent of the order
			// of the top items.
			if (top.getItemAtPosition(i).toString().equals("Bath Towel")) top.setSelection(i);
		}
		// Choosing a top item sets the request's item asynchronously, so the add waits for it.
		await(() -> a.request.isItemSelected());
		((BottomBar) a.findViewById(R.id.footBarView)).getLeftTv().performClick();
		Map<String, String>[] jobs = submit(a, 2);
		// With tomorrow picked, the first job is stored with the Scheduled status.
		assertEquals("Scheduled", jobs[0].get("Status"));
		assertEquals("Front Office", jobs[0].get("AssignToDept"));
		assertEquals("Kitchen L3", jobs[1].get("Location"));
		assertEquals("Bath Towel", jobs[1].get("Item"));
	}

	@Test
	public void engineeringInterDeptRequestCarriesEquipmentAndRequirements() {
		InterDeptRequestActivity a = Robolectric.buildActivity(InterDeptRequestActivity.class).setup().get();
		enter(a, R.id.commonWhereEtId, "pool");
		await(() -> "POOL".equals(a.request.getLocationCode()));
		// The equipment button starts a picker activity for a result; the test builds that picker
		// from the captured intent.
		a.findViewById(R.id.spin_equip).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// The form passes its location code as the LOCATION extra, and the picker lists only that
		// location's equipment.
		assertEquals("POOL", pick.getStringExtra("LOCATION"));
		EquipmentListActivity list = Robolectric.buildActivity(EquipmentListActivity.class, pick).setup().get();
		ListView equipment = list.findViewById(R.id.listview);
		await(() -> equipment.getAdapter() != null);
		assertEquals(1, equipment.getAdapter().getCount()); // only the pool's equipment
		equipment.performItemClick(null, 0, 0);
		// receiveResult hands the picker's result intent to the form as the system would after the
		// picker finishes.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("Pool Pump", a.<Button>findViewById(R.id.spin_equip).getText().toString());
		// The picture toggle turned on gives RequiredPicture "1", while the e-signature
		// requirement left alone stays "0".
		a.<ToggleButton>findViewById(R.id.tb_picture).setChecked(true);
		addItem(a, "bulb");
		Map<String, String> job = submit(a, 1)[0];
		// "12" is the id the chosen equipment has in the server's data.
		assertEquals("12", job.get("EquipmentID"));
		assertEquals("1", job.get("RequiredPicture"));
		assertEquals("0", job.get("RequiredESignature"));
	}

	/** Picks the place on the engineering form, adds its first two top items and submits. */
	static List<Map<String, String>> engineeringJobs(EngineeringRequestActivity a, String place) {
		// The engineering form uses its own combobox fields, so the location text is set and the
		// search action fired on its inner _text field instead of through enter.
		a.mLocation.setText(place);
		a.mLocation._text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// locationInfoList stays null until the location search returns.
		await(() -> a.locationInfoList != null);
		// Exactly one match is expected for the place, so index 0 picks it.
		assertEquals(1, a.locationInfoList.size());
		// Calling the combobox listener directly acts as a tap on the first dropdown entry.
		a.comboboxClickListener.selectedItem(a.mLocation, 0);
		// the location's top items load, the first one is chosen
		await(() -> a.mCurrentItemName != null);
		BottomBar bar = a.findViewById(R.id.footBarView);
		bar.getLeftTv().performClick();
		// Position 2 of the top item spinner gives the second item; the wait after it covers the
		// item name for the new selection.
		a.mTopItem.setSelection(2);
		await(() -> a.mCurrentItemName != null);
		bar.getLeftTv().performClick();
		bar.getMiddleTv().performClick();
		await(a::isFinishing);
		// The last two jobs must each carry the chosen place as their location code and
		// Engineering as their department.
		List<Map<String, String>> jobs = server.jobs.subList(server.jobs.size() - 2, server.jobs.size());
		for (Map<String, String> j : jobs) {
			assertTrue(ShadowToast.getTextOfLatestToast().contains(j.get("WorkOrder")));
			assertEquals(place, j.get("LocationCode"));
			assertEquals("Engineering", j.get("AssignToDept"));
		}
		return jobs;
	}

	@Test
	public void engineeringRequestForARoom() {
		EngineeringRequestActivity a = Robolectric.buildActivity(EngineeringRequestActivity.class).setup().get();
		// The group location list loads as the form opens; waiting for it keeps its arrival from
		// racing the location search.
		await(() -> a.groupLocationInfoList != null);
		engineeringJobs(a, "1003");
	}

	@Test
	public void engineeringInterDepartmentRequestForAPublicArea() {
		EngineeringRequestActivity a = Robolectric.buildActivity(EngineeringRequestActivity.class).setup().get();
		// Checking the inter-request button before the search puts the form in inter-department
		// mode, in which the public area KIT3 is looked up.
		a.mRBInterRequest.setChecked(true);
		engineeringJobs(a, "KIT3");
	}

	@Test
	public void anEngineeringRequestHoldsOnlyTheItemAndTimeTheUserPicked() throws Exception {
		EngineeringRequestActivity a = Robolectric.buildActivity(EngineeringRequestActivity.class).setup().get();
		// The group list must have loaded before the location search, as in the room request test.
		await(() -> a.groupLocationInfoList != null);
		a.mLocation.setText("2001");
		a.mLocation._text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> a.locationInfoList != null);
		a.comboboxClickListener.selectedItem(a.mLocation, 0);
		await(() -> a.mCurrentItemName != null); // the first top item
		// a group picked: its item is then picked by name
		a.mGroupItem.setSelection(1);
		await(() -> a.itemNameInfos != null);
		BottomBar bar = a.findViewById(R.id.footBarView);
		bar.getLeftTv().performClick();
		assertEquals(a.getString(R.string.please_select_serviceitem), ShadowToast.getTextOfLatestToast());
		// the date dialog cancelled leaves the request unscheduled
		a.findViewById(R.id.commonWhenDate).performClick();
		// Cancelling rather than confirming the dialog sets no date on the request.
		ShadowDialog.getLatestDialog().cancel();
		// The first item name of the group is chosen.
		a.comboboxClickListener.selectedItem(a.mItemName, 0);
		bar.getLeftTv().performClick();
		// A pause of just over a second lets the clock move past the second in which the item was
		// added before the submit.
		Thread.sleep(1100);
		bar.getMiddleTv().performClick();
		await(a::isFinishing);
		Map<String, String> job = server.jobs.get(server.jobs.size() - 1);
		assertEquals("A/C too cold", job.get("Item"));
		// With no date picked, the deadline is the requested time plus 45 minutes: a request
		// stamped at 10:00 gives 10:45.
		assertEquals(LocalDateTime.parse(job.get("RequestedDate")).plusMinutes(45), LocalDateTime.parse(job.get("Deadline")));
	}

	@Test
	public void submitWithoutGuestOrItemIsRefused() {
		// Only calls made after this count are checked, so earlier calls in the shared log do not
		// count.
		int calls = server.calls.size();
		GuestRequestActivity2 g = Robolectric.buildActivity(GuestRequestActivity2.class).setup().get();
		((BottomBar) g.findViewById(R.id.footBarView)).getMiddleTv().performClick();
		// The guest form with no room refuses the submit with the select-guest toast.
		assertEquals(g.getString(R.string.please_select_guest), ShadowToast.getTextOfLatestToast());
		InterDepartmentRequestActivity2 a = Robolectric.buildActivity(InterDepartmentRequestActivity2.class).setup().get();
		enter(a, R.id.commonWhereEtId, "lobby");
		// The request now has a location but no item.
		await(() -> a.request.getLocationCode() != null);
		((BottomBar) a.findViewById(R.id.footBarView)).getMiddleTv().performClick();
		assertEquals(a.getString(R.string.please_select_serviceitem), ShadowToast.getTextOfLatestToast());
		// Neither refused submit reached the server: no validate call appears among the calls made
		// during this test.
		assertFalse(server.calls.subList(calls, server.calls.size()).contains("ValidateCreateJobRequest"));
	}

	@Test
	public void anOpenSameRequestAsksBeforeItIsMadeAgain() {
		// room 1001 has a pending towel job
		GuestRequestActivity2 a = Robolectric.buildActivity(GuestRequestActivity2.class).setup().get();
		enter(a, R.id.commonWhereEtId, "1001");
		await(() -> "1001".equals(a.request.getRoomNo()));
		addItem(a, "towel");
		// The count before the submit shows whether declining adds a job.
		int jobs = server.jobs.size();
		((BottomBar) a.findViewById(R.id.footBarView)).getMiddleTv().performClick();
		// The validate call finds the open towel job and the screen asks before making it again;
		// the wait covers that round trip.
		await(() -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button declines, so no job is added.
		assertEquals(jobs, server.jobs.size());
	}

	@Test
	public void aKeptSameRequestIsMadeAsTheRequestsOwnKind() {
		// The job added here is what the validate call finds as an open same request.
		server.addJob("103", "POOL", "3", 1, "", ""); // the pool deck's cleaning is still to be done
		NonGuestRequestActivity2 a = Robolectric.buildActivity(NonGuestRequestActivity2.class).setup().get();
		enter(a, R.id.commonWhereEtId, "pool");
		await(() -> "POOL".equals(a.request.getLocationCode()));
		addItem(a, "cleaning");
		int jobs = server.jobs.size();
		((BottomBar) a.findViewById(R.id.footBarView)).getMiddleTv().performClick();
		// A loading dialog can be the latest first; the wait holds until the confirm alert shows
		// with its positive button built.
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(a::isFinishing);
		// The new job sits at index jobs, the count taken before the submit.
		assertEquals("Room Cleaning", server.jobs.get(jobs).get("Item"));
		assertEquals("8", server.jobs.get(jobs).get("ServiceTypeID")); // a non-guest request, not a guest one
	}

	@Test
	public void serviceItemSearchByTermAndCode() {
		// Both extras are strings, the page index included.
		Intent i = new Intent().putExtra("searchTerm", "o").putExtra("searchPageIndex", "1");
		SearchServiceItemActivity a = Robolectric.buildActivity(SearchServiceItemActivity.class, i).setup().get();
		ListView list = a.findViewById(R.id.listview);
		await(() -> list.getAdapter().getCount() > 0);
		// The term "o" matches all six items.
		assertEquals("[Bath Towel, Extra Pillow, Room Cleaning, A/C too cold, A/C too hot, Late Check-out]", names(list));
		// a search done but its result not yet posted leaves the rows shown as they are
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		a.findViewById(R.id.searchFiled).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertEquals(6, list.getAdapter().getCount());
		Spinner codes = a.findViewById(R.id.deptspinner);
		// the codes' first selection may start a search of its own: a pick is taken once it is done
		await(() -> codes.getCount() == 4 && (a.itemTask == null || a.itemTask.getStatus() != AsyncTask.Status.RUNNING));
		codes.setSelection(1); // Housekeeping
		await(() -> list.getAdapter().getCount() == 3);
		assertEquals("[Bath Towel, Extra Pillow, Room Cleaning]", names(list));
	}

	/**
	 * Reads each adapter entry as a service item or, failing that, a location, so one helper
	 * serves both search screens; List.toString gives the "[a, b]" form the tests compare against.
	 */
	static String names(ListView list) {
		java.util.List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			out.add(o instanceof ServiceItemViewModel ? ((ServiceItemViewModel) o).getName() : ((Location) o).getName());
		}
		return out.toString();
	}

	@Test
	public void locationSearchByTermAndFloor() {
		NonGuestRequestActivity2 a = Robolectric.buildActivity(NonGuestRequestActivity2.class).setup().get();
		enter(a, R.id.commonWhereEtId, "room");
		// "room" matches several locations, so the form starts the location search screen instead
		// of choosing one; the wait catches that start.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent pick = shadowOf(a).getNextStartedActivity();
		SearchLocationActivity s = Robolectric.buildActivity(SearchLocationActivity.class, pick).setup().get();
		ListView list = s.findViewById(R.id.locationListviewId);
		assertEquals("[Room 1001, Room 1002, Room 1003, Room 2001]", names(list));
		Spinner floors = s.findViewById(R.id.floorSpId);
		await(() -> floors.getCount() == 3); // all floors, 10 and 20
		// Position 2 is floor 20, leaving only room 2001.
		floors.setSelection(2);
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("[Room 2001]", names(list));
		// Clicking the row sets the search screen's result, which receiveResult then hands back to
		// the form.
		list.getAdapter().getView(0, null, list).performClick();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		assertEquals("2001", a.request.getLocationCode());
	}

	@Test
	public void offlineLocationLookupWithoutATermListsAll() {
		// With offline mode on, findLocations for page 1 with no term or filter must list all four
		// locations; the finally turns offline mode off for later tests.
		PrefsUtil.setOfflineMode(home, true);
		try {
			assertEquals(4, ECService.getInstance().findLocations(home, 1, null, null).getLocationList().size());
		} finally {
			PrefsUtil.setOfflineMode(home, false);
		}
	}

	@Test
	public void guestLookupByRoomShowsTheGuestAndOpensTheHistory() {
		GuestDetailActivity a = Robolectric.buildActivity(GuestDetailActivity.class).setup().get();
		a.searchField.setText("1001");
		// An Enter key press on the search field starts the guest lookup by room.
		a.searchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		TextView detail = a.findViewById(R.id.tv_detail);
		await(() -> detail.length() > 0);
		assertTrue(detail.getText().toString().contains("Mr. Tom Baker"));
		// Only the guest of room 1001 is shown, not the guest of another room.
		assertFalse(detail.getText().toString().contains("Silva"));
		a.findViewById(R.id.btn_history).performClick();
		Intent history = shadowOf(a).getNextStartedActivity();
		assertEquals(GuestHistoryActivity.class.getName(), history.getComponent().getClassName());
		// The history screen is opened with the guest's profile id as the ProfileID extra.
		assertEquals("P1", history.getStringExtra("ProfileID"));
	}

	@Test
	public void aNewGuestSearchReplacesTheGuestsOfTheLastOne() {
		// With this preference set, a long press on the camera button searches by the field's
		// text.
		PrefsUtil.setQRCodeGuestDetail(home, true);
		GuestDetailActivity a = Robolectric.buildActivity(GuestDetailActivity.class).setup().get();
		a.searchField.setText("Mr.");
		a.findViewById(R.id.qr_camera).performLongClick();
		// the loading dialog may show first: wait for the dialog with the list
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		// Two guests match "Mr.", so they are offered in a list dialog.
		assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
		ShadowDialog.getLatestDialog().dismiss();
		a.searchField.setText("Silva");
		a.findViewById(R.id.qr_camera).performLongClick();
		TextView detail = a.findViewById(R.id.tv_detail);
		await(() -> detail.getText().toString().contains("Ms. Ana Silva"));
		// The second search has a single match and shows that guest directly, and the list dialog
		// of the first search is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aScannedRoomCodeShowsItsGuest() {
		GuestDetailActivity a = Robolectric.buildActivity(GuestDetailActivity.class).setup().get();
		a.findViewById(R.id.qr_camera).performClick();
		Intent scan = shadowOf(a).getNextStartedActivity();
		// The scan result comes back in the "result" extra, and the screen resolves it to the
		// guest of room 1001.
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "LOC1001"));
		TextView detail = a.findViewById(R.id.tv_detail);
		await(() -> detail.getText().toString().contains("Mr. Tom Baker"));
	}

	/**
	 * The h2000dp qualifier gives a tall screen, so a whole page of rows is laid out at once and
	 * the last row can become visible.
	 */
	@Test
	@Config(qualifiers = "h2000dp")
	public void theGuestDialogLoadsEachFurtherPageOnce() {
		// rows returns the server's live guest table, so the rows added here are seen by the
		// server and must be removed afterwards.
		List<String[]> guests = server.rows("guest");
		// i from 10 to 21 adds 12 walk-in guests in rooms 3010 to 3021; the first page holds 10 of
		// them.
		for (int i = 10; i < 22; i++) {
			guests.add(new String[] {"W" + i, "30" + i, "Walk-in " + i, "Walk", "In", "", "English", "", "0", "1", "0", "0", "0", "0"});
		}
		try {
			GuestDetailActivity a = Robolectric.buildActivity(GuestDetailActivity.class).setup().get();
			a.searchField.setText("Walk-in");
			a.searchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
					&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
			ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			assertEquals(10, list.getCount());
			// The list's scroll listener is read from its private field so the idle-scroll
			// callback can be called directly.
			AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
			// scrolled to the end twice: page 2 brings the last two, page 3 none
			for (int page = 2; page <= 3; page++) {
				await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
				scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				// settle lets the page request and its result finish before the count is checked.
				MessagesTest.settle();
				// After page 2 the count is 12; page 3 returns nothing and must neither add rows
				// nor load page 2 again, so the count stays 12.
				assertEquals(12, list.getCount());
			}
		} finally {
			// Keeps the first three guest rows, those the table held before the test.
			guests.subList(3, guests.size()).clear();
		}
	}

	@Test
	public void translationReplacesTheRemarks() throws Exception {
		// the last target language used was French
		PrefsUtil.setCurrentTranslate(home, new JSONObject().put("languageCode", "fr").put("languageName", "French"));
		InterDepartmentRequestActivity2 a = Robolectric.buildActivity(InterDepartmentRequestActivity2.class).setup().get();
		EditText remarks = a.findViewById(R.id.commonRemarkEtId);
		remarks.setText("please clean room");
		a.findViewById(R.id.iv_translate).performClick();
		// The translate icon starts TranslateActivity, captured here to build it.
		Intent open = shadowOf(a).getNextStartedActivity();
		TranslateActivity t = Robolectric.buildActivity(TranslateActivity.class, open).setup().get();
		EditText to = t.findViewById(R.id.et_to);
		await(() -> to.length() > 0); // translated at once from English to French
		assertEquals("s'il vous plaît nettoyer chambre", to.getText().toString());
		((BottomBar) t.findViewById(R.id.footBarView)).getMiddleTv().performClick();
		await(t::isFinishing);
		shadowOf(a).receiveResult(open, Activity.RESULT_OK, shadowOf(t).getResultIntent());
		// The translation replaces the remark text rather than adding to it.
		assertEquals("s'il vous plaît nettoyer chambre", remarks.getText().toString());
	}
}
