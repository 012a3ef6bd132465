/*
 * Runs the app against the test server's cConnect endpoints. cConnect chooses that service type on
 * the config screen, which leads through the loading screen to login, and aliceHome then logs
 * alice in to the home screen. Each test drives one screen or calls a service directly. It then
 * checks the server's call log, its stored jobs, messages and tokens, or what the screen shows.
 * The messaging tests reset MessageWrapper first and share the compose, send, sent and settle
 * helpers with MessagesTest.
 */
package com.zenbero.android.mconnectv3.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenbero.android.mconnectv3.main.MessagesTest.back;
import static com.zenbero.android.mconnectv3.main.MessagesTest.compose;
import static com.zenbero.android.mconnectv3.main.MessagesTest.names;
import static com.zenbero.android.mconnectv3.main.MessagesTest.send;
import static com.zenbero.android.mconnectv3.main.MessagesTest.sent;
import static com.zenbero.android.mconnectv3.main.MessagesTest.settle;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenbero.android.mconnectv3.MyFirebaseMessagingService;
import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.ServerTest;
import com.zenbero.android.mconnectv3.common.ui.ObservableScrollView;
import com.zenbero.android.mconnectv3.dao.entity.Location;
import com.zenbero.android.mconnectv3.manager.model.MessageModel;
import com.zenbero.android.mconnectv3.manager.model.MessageWrapper;
import com.zenbero.android.mconnectv3.manager.model.RunnerModel;
import com.zenbero.android.mconnectv3.smartpush.SmartPush;
import com.zenbero.android.mconnectv3.ws.cconnect.AdhocService;
import com.zenbero.android.mconnectv3.ws.cconnect.ServiceItemService;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.SearchServiceItemResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.ServiceItemViewModel;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** cConnect chosen on the config screen: login, and the cConnect services against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CConnectTest extends ServerTest {

	/** Picks cConnect with the hotel id on the config screen and opens the login screen it leads to. */
	private static LoginActivity cConnect(String hotelId) {
		// The context URL points at the security service description on the running server, so
		// later cConnect calls reach it.
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		config.<android.widget.RadioGroup>findViewById(R.id.rg_service_type).check(R.id.rb_cconnect);
		config.<EditText>findViewById(R.id.et_context_url).setText(server.base() + "/cc/SecurityService/SecurityService.wsdl");
		config.<EditText>findViewById(R.id.et_prop_id).setText("1");
		config.<EditText>findViewById(R.id.et_hotel_id).setText(hotelId);
		config.findViewById(R.id.btn_send_msg).performClick();
		// Sending the config starts the loading screen, which opens login; both hops are awaited.
		return next(next(config, LoadingActivity.class), LoginActivity.class);
	}

	private static Activity login(LoginActivity login, String user, String password) {
		login.<EditText>findViewById(R.id.et_username).setText(user);
		login.<EditText>findViewById(R.id.et_password).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// Returns the login screen itself, since the next screen starts only once the login call
		// returns.
		return login;
	}

	private static Activity aliceHome() {
		// Hotel 1 with alice's password leads to HomeActivity; next fails the test if another
		// screen opens.
		return next(login(cConnect("1"), "alice", "alice123"), HomeActivity.class);
	}

	@Test
	public void wrongHotelIdIsRefusedWithTheServerMessage() {
		LoginActivity login = cConnect("9");
		login(login, "alice", "alice123");
		// A refused login shows the server's own message as a toast and opens no screen.
		await(() -> "Unknown hotel 9.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void myJobsCountsAndAStatusListsTheDaysJobs() {
		Map<String, String> job = server.addJob("103", "1003", "1", 2, "101", "Two towels");
		Map<String, String> old = server.addJob("103", "1003", "1", 1, "101", "");
		// Moves the second job to noon yesterday, so a list limited to today leaves it out.
		old.put("RequestedDate", java.time.LocalDate.now().minusDays(1) + "T12:00:00");
		MyJobsActivity jobs = open(aliceHome(), MyJobsActivity.class);
		ListView list = jobs.findViewById(R.id.myjob_statusgridview);
		// The status counts load in the background, so Pending is read only once it shows.
		await(() -> JobsTest.count(list, "Pending") > 0);
		int pending = JobsTest.count(list, "Pending");
		shadowOf(list).performItemClick(0); // Pending, the stand-in's first status
		JobSummaryActivity summary = next(jobs, JobSummaryActivity.class);
		ListView jobList = summary.findViewById(R.id.job_summ_statusgridview);
		await(() -> jobList.getAdapter() != null && JobsTest.rows(jobList).contains(job.get("WorkOrder")));
		String rows = JobsTest.rows(jobList);
		// The summary has as many rows as the Pending count, so the day filters of both screens
		// agree.
		assertEquals(pending, jobList.getAdapter().getCount()); // the day's, not yesterday's
		// Each row names the work order with its status and acknowledgement, and the room with the
		// item and quantity.
		assertTrue(rows.contains(job.get("WorkOrder") + "(Pending)(Not ack)"));
		assertTrue(rows.contains("1003 (Bath Towel * 2)"));
		assertFalse(rows.contains("(Completed)"));
		// The counts and the list come from GetJobSummaryStatusCount and FindJobView, with no
		// GetMyJobSummary call.
		assertTrue(server.calls.containsAll(List.of("GetJobSummaryStatusCount", "FindJobView")));
		assertFalse(server.calls.contains("GetMyJobSummary"));
	}

	@Test
	public void thePushTokenGoesToTheSessionAndAJobOrMessagePushIsNotified() throws Exception {
		Field instance = SmartPush.class.getDeclaredField("mInstance"); // one SmartPush per app process
		instance.setAccessible(true);
		// Clears SmartPush's single instance so this login registers the push token again.
		instance.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		server.tokens.remove("101");
		// Only calls logged after this point are checked, since the log holds the whole class's
		// calls.
		int calls = server.calls.size();
		aliceHome(); // FCM is the default push type
		await(() -> server.tokens.get("101") != null);
		// The token the server stored under 101 is the one the messaging service holds.
		assertEquals(MyFirebaseMessagingService.getToken(), server.tokens.get("101"));
		assertTrue(server.calls.subList(calls, server.calls.size()).contains("UpdateSession"));

		Map<String, String> job = server.addJob("103", "1003", "1", 1, "101", "");
		Map<String, String> msg = server.addMessage("103", "101", "", "Linen to floor 12", System.currentTimeMillis()).get(0);
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		for (Map<String, String> data : List.of(Map.of("data_type", "JOB", "data_id", job.get("WorkOrder"),
				"notification_content", "New job"), Map.of("data_type", "MSG", "data_id", msg.get("MsgID"),
				"notification_title", "Carol", "notification_content", "Carol: Linen"))) {
			// Each data map is delivered as a push. Started services are skipped until the
			// messaging event, which is then run through the app's service.
			FirebaseMessagingService.deliver(app, new RemoteMessage(data));
			Intent push;
			do push = shadowOf(app).getNextStartedService(); while (!FirebaseMessagingService.ACTION_MESSAGING_EVENT.equals(push.getAction()));
			Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
		}
		// A job push posts its notification under 20000000 plus the job's ID, so ID 7 gives
		// 20000007, and tapping it opens MyJobsActivity.
		await(() -> shadowOf(nm).getNotification(20000000 + Integer.parseInt(job.get("ID"))) != null);
		Intent tap = shadowOf(shadowOf(nm).getNotification(20000000 + Integer.parseInt(job.get("ID"))).contentIntent).getSavedIntent();
		assertEquals(MyJobsActivity.class.getName(), tap.getComponent().getClassName());
		// the message is shown at once and again once fetched (the eConnect operations, at the cConnect URL)
		int msgId = 10000000 + Integer.parseInt(msg.get("MsgID"));
		await(() -> shadowOf(nm).getNotification(msgId) != null && server.calls.subList(calls, server.calls.size())
				.containsAll(List.of("GetJobs", "GetAdhocDetail")));
		tap = shadowOf(shadowOf(nm).getNotification(msgId).contentIntent).getSavedIntent();
		assertEquals(MyMessageDetailActivity.class.getName(), tap.getComponent().getClassName());
		// The tap carries the fetched message, whose done id is the pushed MsgID.
		assertEquals(Long.parseLong(msg.get("MsgID")), ((MessageModel) tap.getSerializableExtra("msg")).getMsgDoneId());
	}

	@Test
	public void aMessageSentIsReadThroughTheAdhocService() {
		Activity home = aliceHome();
		RunnerModel to = new RunnerModel();
		to.setIdInvividual("101");
		MessageWrapper.getInstance().setContent("Lobby flowers arrive at noon");
		// Sends through ECService and reads back through the cConnect AdhocService, so both must
		// agree on the stored message.
		assertTrue(ECService.getInstance().sendAdHocMsg(home, List.of(to)).isSuccess());
		MessageModel listed = null;
		// Finds the sent text among up to 200 of today's messages; if it is absent, listed stays
		// null and the next line throws.
		for (MessageModel m : AdhocService.getInstance().findMsg(home, new Date(), 0, 200).getMessageList()) {
			if (m.getNotificationContent().equals("Lobby flowers arrive at noon")) listed = m;
		}
		MessageModel read = AdhocService.getInstance().getMsg(home, listed.getMsgDoneId()).getMessage();
		// The sender is alice, and a message just sent is not yet acknowledged.
		assertEquals("Alice Tan", read.getFromUsername());
		assertEquals(false, read.isAcknowledged());
	}

	@Test
	public void aLocationIsFoundByBuildingAndFloor() {
		aliceHome();
		Intent pick = new Intent().putExtra("searchTerm", "");
		SearchLocationActivity s = Robolectric.buildActivity(SearchLocationActivity.class, pick).setup().get();
		Spinner buildings = s.findViewById(R.id.buildingSpId);
		Spinner floors = s.findViewById(R.id.floorSpId);
		// Both counts include the all entry: two buildings plus all, and five floors plus all.
		await(() -> buildings.getCount() == 3 && floors.getCount() == 6); // all, Main Tower, Garden Wing; all and 5 floors
		buildings.setSelection(1); // Main Tower
		// Idling runs the building's selection listener before a floor is picked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		floors.setSelection(5); // Level 20, searched at once: none in the Main Tower
		// A search with no match shows the no_location_found toast.
		await(() -> s.getString(R.string.no_location_found).equals(ShadowToast.getTextOfLatestToast()));
		buildings.setSelection(2); // Garden Wing, searched with the term's Enter
		shadowOf(android.os.Looper.getMainLooper()).idle();
		MessagesTest.settle(); // the floors of the building are loaded first
		// Enter in the term field runs the search within Garden Wing.
		s.<EditText>findViewById(R.id.searchLocationEtId).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ListView list = s.findViewById(R.id.locationListviewId);
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("Room 2001", ((Location) list.getAdapter().getItem(0)).getName());
		list.getAdapter().getView(0, null, list).performClick();
		// Tapping a row returns the Location as the screen's result under the extra Location.
		assertEquals("2001", ((Location) shadowOf(s).getResultIntent().getSerializableExtra("Location")).getLocationCode());
	}

	@Test
	public void aGuestIsLookedUpByNameOnTheGuestDetailScreen() {
		aliceHome();
		GuestDetailActivity a = Robolectric.buildActivity(GuestDetailActivity.class).setup().get();
		// Marks where the call log stands, so only this search's calls are compared.
		int calls = server.calls.size();
		a.searchField.setText("sato");
		a.searchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		TextView detail = a.findViewById(R.id.tv_detail);
		await(() -> detail.length() > 0);
		assertTrue(detail.getText().toString().contains("Mr. Ken Sato"));
		// A single match goes straight from FindGuestByName to GetGuestDetail with no choice
		// shown.
		assertEquals(List.of("FindGuestByName", "GetGuestDetail"), server.calls.subList(calls, server.calls.size()));
		// several guests are offered in a dialog; the one picked is shown
		a.searchField.setText("m");
		a.searchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// the loading dialog may show first: wait for the dialog with the list
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
		// Three guests match m, each listed as the room in brackets followed by the name.
		assertEquals(3, pick.getListView().getCount());
		assertEquals("(1002)Ms. Ana Silva", pick.getListView().getItemAtPosition(1));
		shadowOf(pick).clickOnItem(1);
		assertFalse(detail.getText().toString().contains("Ms. Ana Silva")); // fetched off the UI thread
		await(() -> detail.getText().toString().contains("Ms. Ana Silva"));
	}

	@Test
	public void theRequestFormsTopItemsComeFromTheServiceItemService() {
		aliceHome();
		GuestRequestActivity2 a = Robolectric.buildActivity(GuestRequestActivity2.class).setup().get();
		Spinner top = a.findViewById(R.id.commonTopServiceSpId);
		await(() -> top.getCount() == 9); // a header and all eight items
		assertTrue(server.calls.contains("GetTopServiceItems"));
		// The list comes from GetTopServiceItems, and getTopServiceItem is never called.
		assertFalse(server.calls.contains("getTopServiceItem"));
		top.setSelection(1);
		await(() -> a.request.isItemSelected());
		// Picking an item puts its name in the search field and marks the request's item as
		// chosen.
		assertEquals(((ServiceItemViewModel) top.getItemAtPosition(1)).getName(),
				a.<EditText>findViewById(R.id.commonSearchServiceEtId).getText().toString());
	}

	@Test
	@Config(qualifiers = "w320dp-h240dp")
	public void itemListLoadsMoreItemsOnScroll() {
		Activity home = aliceHome();
		// Fetches the first five items and the total, which the list screen takes as its starting
		// extras.
		SearchServiceItemResponse first = ServiceItemService.getInstance().findServiceItems(home, "", null, 0, 5);
		Intent intent = new Intent(home, ItemListActivity.class).putExtra("type", 1).putExtra("title", "Items")
				.putExtra("total", first.getTotal()).putExtra("result", new ArrayList<>(first.getServiceItems()));
		ItemListActivity list = Robolectric.buildActivity(ItemListActivity.class, intent).setup().get();
		TableLayout rows = list.findViewById(R.id.tl_service_items);
		// Only the five rows passed in show before any scroll.
		assertEquals(5, rows.getChildCount());
		// The small screen qualifier lets the rows overflow; scrolling to the end loads the rest,
		// up to the total of eight.
		list.<ObservableScrollView>findViewById(R.id.sv_item_list).scrollTo(0, 100000);
		await(() -> rows.getChildCount() == 8);
	}

	@Test
	public void aGuestRequestOfItemsPickedInTheItemListNamesItsJobsAndCloses() {
		aliceHome();
		GuestRequestActivity2 a = Robolectric.buildActivity(GuestRequestActivity2.class).setup().get();
		NewRequestTest.enter(a, R.id.commonWhereEtId, "1002");
		await(() -> "1002".equals(a.request.getRoomNo()));
		// the item search opens the item list on the items found
		NewRequestTest.enter(a, R.id.commonSearchServiceEtId, "l");
		ItemListActivity list = next(a, ItemListActivity.class);
		TableLayout rows = list.findViewById(R.id.tl_service_items);
		// Seven items match l, one row each.
		assertEquals(7, rows.getChildCount());
		plus(rows, 1).performClick();
		plus(rows, 1).performClick(); // Extra Pillow x2
		plus(rows, 0).performClick(); // Bath Towel x1
		list.findViewById(R.id.save_btn).performClick();
		// The list's result is handed back to the request screen, which takes the two items
		// chosen.
		shadowOf(a).receiveResult(list.getIntent(), Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals(2, a.request.getItems().size());
		// sent, the screen names the jobs made and closes
		Map<String, String>[] jobs = NewRequestTest.submit(a, 2);
		// Jobs come back in item order: the towel first, then the two pillows.
		assertEquals("Bath Towel 1", jobs[0].get("Item") + " " + jobs[0].get("ItemQty"));
		assertEquals("Extra Pillow 2", jobs[1].get("Item") + " " + jobs[1].get("ItemQty"));
	}

	@Test
	public void aMessageOfTheDayIsOpenedFromTheListAndAcknowledged() {
		Activity home = aliceHome();
		// The message is added after login, so the inbox loads it when opened.
		Map<String, String> m = server.addMessage("103", "101", "", "Linen to floor 12", System.currentTimeMillis()).get(0);
		MyMessageActivity inbox = open(home, MyMessageActivity.class);
		settle();
		ListView list = inbox.findViewById(R.id.my_message_summ_gridview);
		// The row is found by its text, since other tests add messages too.
		list.getAdapter().getView(names(list, R.id.my_message_detail).indexOf("Linen to floor 12"), null, list).performClick();
		MyMessageDetailActivity detail = next(inbox, MyMessageDetailActivity.class);
		assertEquals("Carol Ng", detail.<TextView>findViewById(R.id.tv_from).getText().toString());
		assertEquals("Linen to floor 12", detail.<TextView>findViewById(R.id.tv_message).getText().toString());
		detail.findViewById(R.id.btn_ack).performClick();
		await(detail::isFinishing);
		// Acknowledging stores an AckDate on the server's message and closes the detail screen.
		assertTrue(m.containsKey("AckDate"));
	}

	@Test
	public void aRunnerPickedByDepartmentGetsTheMessage() {
		MessageWrapper.destroyInstance();
		IndividualMessageActivity compose = open(aliceHome(), IndividualMessageActivity.class);
		EditText recipient = compose.findViewById(R.id.et_recipient);
		recipient.setText("o");
		recipient.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		SearchRunnerActivity search = next(compose, SearchRunnerActivity.class);
		Spinner departments = search.findViewById(R.id.sp_department);
		// The department spinner gets its listener once departments load, and the listener is then
		// called directly with position 2.
		await(() -> departments.getOnItemSelectedListener() != null);
		settle();
		departments.getOnItemSelectedListener().onItemSelected(departments, null, 2, 2); // Engineering
		ListView list = search.findViewById(R.id.lv_runners);
		// Only Bob Lim and Erin Goh match o in that department.
		await(() -> "[Bob Lim, Erin Goh]".equals(names(list, R.id.tv_runner).toString()));
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_runner).performClick();
		back(compose, search);
		compose(compose, "Ladder to the lobby");
		send(compose);
		// Bob, runner 102, receives the text.
		assertEquals("102 Ladder to the lobby", sent(0));
	}

	@Test
	public void aTemplateFillsTheTextAndItsGroupsRecipients() {
		MessageWrapper.destroyInstance();
		IndividualMessageActivity compose = open(aliceHome(), IndividualMessageActivity.class);
		Spinner templates = compose.findViewById(R.id.sp_templates);
		await(() -> templates.getOnItemSelectedListener() != null);
		// Picking the template fills the text and adds its group's three runners as recipients.
		templates.getOnItemSelectedListener().onItemSelected(templates, null, 1, 1); // Typhoon, to Fire Wardens
		settle();
		send(compose);
		String typhoon = "Typhoon signal 8 is up: secure all outdoor furniture.";
		// Each runner of the group gets one message with the template text.
		assertEquals("101 " + typhoon, sent(2));
		assertEquals("102 " + typhoon, sent(1));
		assertEquals("103 " + typhoon, sent(0));
	}

	@Test
	public void aGroupPickedGetsTheMessage() {
		MessageWrapper.destroyInstance();
		GroupMessageActivity compose = open(aliceHome(), GroupMessageActivity.class);
		EditText group = compose.findViewById(R.id.et_recipient);
		group.setText("Engin");
		group.performClick();
		SearchRunnerGroupActivity search = next(compose, SearchRunnerGroupActivity.class);
		ListView list = search.findViewById(R.id.lv_group);
		// The search on Engin finds a single group.
		await(() -> list.getCount() == 1);
		list.getAdapter().getView(0, null, list).performClick();
		back(compose, search);
		settle();
		compose(compose, "Tools check at four");
		send(compose);
		assertEquals("102 Tools check at four", sent(1));
		// The group's two runners, 102 and 105, each get the message.
		assertEquals("105 Tools check at four", sent(0));
	}

	@Test
	public void aTemplateOnTheGroupScreenListsItsRecipients() {
		MessageWrapper.destroyInstance();
		GroupMessageActivity compose = open(aliceHome(), GroupMessageActivity.class);
		Spinner templates = compose.findViewById(R.id.sp_templates);
		await(() -> templates.getOnItemSelectedListener() != null);
		templates.getOnItemSelectedListener().onItemSelected(templates, null, 1, 1); // Typhoon, to Fire Wardens
		settle();
		// The template's three runners are listed without anything being sent.
		assertEquals(3, compose.<ListView>findViewById(R.id.lv_recipients).getCount());
	}

	@Test
	public void aGroupWhoseRunnersDoNotLoadGetsNoneOfTheGroupBefore() {
		MessageWrapper.destroyInstance();
		GroupMessageActivity compose = open(aliceHome(), GroupMessageActivity.class);
		EditText group = compose.findViewById(R.id.et_recipient);
		// row returns the server's own row, so writing its first cell changes what later calls
		// see.
		String[] housekeeping = server.row("group", 1, "Housekeeping Team");
		for (String term : new String[] {"Engin", "House"}) {
			group.setText(term);
			group.performClick();
			SearchRunnerGroupActivity search = next(compose, SearchRunnerGroupActivity.class);
			ListView list = search.findViewById(R.id.lv_group);
			await(() -> list.getCount() == 1);
			housekeeping[0] = "92"; // the group goes from the server after the search found it
			list.getAdapter().getView(0, null, list).performClick();
			back(compose, search);
			settle();
			// The id is restored so later tests find the group again.
			housekeeping[0] = "2";
		}
		compose(compose, "Tools check at four");
		// The Engineering pick listed runners, but the Housekeeping pick, whose runners fail to
		// load, leaves the list empty rather than keeping them.
		assertEquals(0, compose.<ListView>findViewById(R.id.lv_recipients).getCount());
	}

	@Test
	public void itemizedMinibarFindsTheGuestOfTheRoom() {
		MinibarActivity minibar = open(aliceHome(), MinibarActivity.class);
		// Position 1 of the minibar list opens the itemized bill.
		minibar.<ListView>findViewById(R.id.minbar_listview).performItemClick(null, 1, 1);
		ItemizedMinbarActivity bill = next(minibar, ItemizedMinbarActivity.class);
		EditText room = bill.findViewById(R.id.itemized_minibar_room_num);
		room.setText("2001");
		room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Enter on the room number looks up its guest, and the name field shows the guest as the
		// server labels it.
		await(() -> "Mr. Ken Sato(V2)".equals(bill.<EditText>findViewById(R.id.itemized_minibar_guestName).getText().toString()));
		assertEquals("2001", room.getText().toString());
	}

	private static android.view.View plus(TableLayout rows, int row) {
		// The third child of the row's second cell is the control that adds one of that item.
		return ((ViewGroup) ((ViewGroup) rows.getChildAt(row)).getChildAt(1)).getChildAt(2);
	}
}
