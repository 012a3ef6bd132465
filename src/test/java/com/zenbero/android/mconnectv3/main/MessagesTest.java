/*
 * Exercises messaging between logged-in users through the real screens and ECService, against the
 * server of the ServerTest base class, whose stored messages are plain maps. Helpers chain the
 * screens: pick searches runners from the compose screen and taps one, compose adds a recipient
 * entry with its text, and send submits it and waits for the screen to finish. back feeds a child
 * screen's result to its parent, since Robolectric does not deliver it. sent reads back the
 * server's stored messages, whose "_to", "_from" and "AckDate" keys the tests assert on. The
 * server maps that tests hold stay the live records, so acknowledgements made through the screens
 * show up in them.
 */
package com.zenbero.android.mconnectv3.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.ServerTest;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.manager.model.MessageModel;
import com.zenbero.android.mconnectv3.manager.model.MessageWrapper;
import com.zenbero.android.mconnectv3.manager.model.RunnerModel;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Messages: compose to runners and groups, read, acknowledge, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends ServerTest {
	/**
	 * Set before each test and used for preferences, string resources and ECService calls.
	 */
	private Application app;

	@Before
	public void freshCompose() {
		app = RuntimeEnvironment.getApplication();
		MessageWrapper.destroyInstance(); // the compose screens of earlier tests were never destroyed
	}

	/** Waits until no progress task shows its dialog. */
	static void settle() {
		// Progress tasks show a dialog while they load, so "no dialog showing" means their results
		// have been applied to the lists.
		await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	static void back(Activity parent, Activity child) {
		// The child's own start intent serves as the request intent, so the parent's result
		// handling sees the request it started, along with the child's result code and data.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static List<String> names(ListView list, int textId) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is inflated fresh, with a null convert view, and only the text of the view
			// with textId is read. The result follows adapter order, so indexOf gives the row to
			// click.
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return out;
	}

	/** Finds runners by term from the compose screen and taps the named one in the picker. */
	static void pick(IndividualMessageActivity compose, String term, String name) {
		EditText recipient = compose.findViewById(R.id.et_recipient);
		recipient.setText(term);
		// An Enter key press on the recipient field starts the runner search screen with the typed
		// term.
		recipient.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		SearchRunnerActivity search = next(compose, SearchRunnerActivity.class);
		ListView list = search.findViewById(R.id.lv_runners);
		// The search result arrives asynchronously, so the helper waits until the named runner is
		// listed before clicking that row's name view.
		await(() -> names(list, R.id.tv_runner).contains(name));
		list.getAdapter().getView(names(list, R.id.tv_runner).indexOf(name), null, list).findViewById(R.id.tv_runner).performClick();
		back(compose, search);
	}

	static void compose(Activity compose, String text) {
		((EditText) compose.findViewById(R.id.et_message)).setText(text);
		// Each add turns the current text into its own recipient entry, so several picks can carry
		// different texts.
		compose.findViewById(R.id.btn_add_msg_group).performClick();
	}

	static void send(Activity compose) {
		compose.findViewById(R.id.btn_send_msg).performClick();
		await(compose::isFinishing);
	}

	/** "recipient text" of the message stored back places before the last. */
	static String sent(int back) {
		// The index counts back from the newest stored message: sent(0) is the last one, and with
		// five stored messages sent(1) reads index 3.
		Map<String, String> m = server.messages.get(server.messages.size() - 1 - back);
		return m.get("_to") + " " + m.get("Detail");
	}

	@Test
	public void messageToAUserIsInTheirDayListUnackedAndAckAllAcknowledgesIt() throws Exception {
		IndividualMessageActivity compose = open(loginAs("bob"), IndividualMessageActivity.class);
		pick(compose, "Alice", "Alice Tan");
		compose(compose, "Lobby lights are out");
		send(compose);
		// The recipient is stored as 101, and the sender check below shows the sender as 102.
		assertEquals("101 Lobby lights are out", sent(0));
		Map<String, String> sent = server.messages.get(server.messages.size() - 1);
		assertEquals("102", sent.get("_from"));

		MyMessageActivity inbox = open(loginAs("alice"), MyMessageActivity.class);
		settle();
		ListView list = inbox.findViewById(R.id.my_message_summ_gridview);
		// The newest message is the last row of today's list.
		MessageModel listed = (MessageModel) list.getItemAtPosition(list.getCount() - 1);
		assertEquals("Lobby lights are out", listed.getTitle());
		assertFalse(listed.isAcknowledged());
		// The sender's row carries a "(Not ack)" suffix until the message is acknowledged.
		assertTrue(names(list, R.id.my_message_send_username).contains("Bob Lim(Not ack)"));
		inbox.findViewById(R.id.ack_all).performClick();
		await(inbox::isFinishing);
		// The map is the server's own record of the sent message, so the acknowledgement from ack
		// all is visible on it directly.
		assertTrue(sent.containsKey("AckDate"));
	}

	@Test
	public void detailAcknowledgesOneAndPendingListsOnlyUnacknowledgedOnes() throws Exception {
		Activity home = loginAs("erin");
		long now = System.currentTimeMillis();
		// The two messages are added straight to the server for erin, 86400000 ms (one day) apart.
		// The inbox shows only the day's messages, so yesterday's note is absent.
		Map<String, String> today = server.addMessage("101", "105", "", "Today's note", now).get(0);
		server.addMessage("101", "105", "", "Yesterday's note", now - 86400000L);
		MyMessageActivity inbox = open(home, MyMessageActivity.class);
		settle();
		ListView list = inbox.findViewById(R.id.my_message_summ_gridview);
		assertFalse(names(list, R.id.my_message_detail).contains("Yesterday's note"));
		list.getAdapter().getView(names(list, R.id.my_message_detail).indexOf("Today's note"), null, list).performClick();
		MyMessageDetailActivity detail = next(inbox, MyMessageDetailActivity.class);
		settle();
		detail.findViewById(R.id.btn_ack).performClick();
		await(detail::isFinishing);
		assertTrue(today.containsKey("AckDate"));
		back(inbox, detail);

		// The pending list shows unacknowledged messages: yesterday's note is there, and today's,
		// just acknowledged, is not.
		inbox.findViewById(R.id.pending_btn).performClick();
		settle();
		List<String> pending = names(list, R.id.my_message_detail);
		assertTrue(pending.contains("Yesterday's note"));
		assertFalse(pending.contains("Today's note"));
	}

	@Test
	public void messageOpenedFromItsNotificationIsFetchedAndAutoAcknowledged() throws Exception {
		loginAs("dave");
		Map<String, String> m = server.addMessage("103", "104", "", "Check room 1205", System.currentTimeMillis()).get(0);
		PrefsUtil.setAutoAckMsg(app, true);
		MessageModel pushed = new MessageModel();
		// Only the message id is set, so the detail screen has to fetch the text and sender from
		// the server. With auto-ack on, it also acknowledges on open.
		pushed.setMsgDoneId(Long.parseLong(m.get("MsgID")));
		MyMessageDetailActivity detail = Robolectric.buildActivity(MyMessageDetailActivity.class,
				MyMessageDetailActivity.createEConnectIntent(app, pushed)).setup().get();
		await(() -> m.containsKey("AckDate"));
		assertEquals("Check room 1205", ((TextView) detail.findViewById(R.id.tv_message)).getText().toString());
		assertEquals("Carol Ng", ((TextView) detail.findViewById(R.id.tv_from)).getText().toString());
	}

	@Test
	public void groupMessageWithATemplateReachesEveryMember() throws Exception {
		GroupMessageActivity compose = open(loginAs("alice"), GroupMessageActivity.class);
		EditText group = compose.findViewById(R.id.et_recipient);
		group.setText("Engin");
		// Unlike the runner search, the group search starts on a click of the recipient field.
		group.performClick();
		SearchRunnerGroupActivity search = next(compose, SearchRunnerGroupActivity.class);
		ListView list = search.findViewById(R.id.lv_group);
		await(() -> list.getCount() == 1);
		list.getAdapter().getView(0, null, list).performClick();
		back(compose, search);
		settle();
		Spinner templates = compose.findViewById(R.id.sp_templates);
		await(() -> templates.getOnItemSelectedListener() != null);
		// The listener is invoked directly with position 3, since setSelection on an unlaid
		// spinner may not deliver the callback.
		templates.getOnItemSelectedListener().onItemSelected(templates, null, 3, 3); // the text of "Fire drill"
		compose.findViewById(R.id.btn_add_msg_group).performClick();
		send(compose);
		String drill = "Fire drill at 15:00, please gather at the car park.";
		// One group send stores a separate message for each member, here 102 then 105, each with
		// the template text.
		assertEquals("102 " + drill, sent(1));
		assertEquals("105 " + drill, sent(0));
	}

	@Test
	public void eachRecipientEntryIsSentWithItsOwnEditedText() throws Exception {
		IndividualMessageActivity compose = open(loginAs("bob"), IndividualMessageActivity.class);
		pick(compose, "Alice", "Alice Tan");
		compose(compose, "Towels to 1002");
		pick(compose, "Dave", "Dave Koh");
		compose(compose, "Towels to 1003");
		ListView list = compose.findViewById(R.id.lv_recipients);
		// Row 1 is Dave's entry. Editing it changes only that entry's text, so Alice's message
		// keeps "Towels to 1002".
		list.getAdapter().getView(1, null, list).performClick();
		NewMessageItemDetailActivity item = next(compose, NewMessageItemDetailActivity.class);
		((EditText) item.findViewById(R.id.et_message)).setText("Towels to 1004");
		item.findViewById(R.id.btn_save).performClick();
		send(compose);
		assertEquals("101 Towels to 1002", sent(1));
		assertEquals("104 Towels to 1004", sent(0));
	}

	@Test
	public void aSendToSeveralFailsWhenAnEarlierOneFails() throws Exception {
		loginAs("bob");
		RunnerModel gone = new RunnerModel(), dave = new RunnerModel();
		gone.setIdInvividual("999"); // a runner or group the back end no longer knows
		gone.setGroupId(9L);
		dave.setIdInvividual("104");
		dave.setGroupId(2L);
		for (RunnerModel r : List.of(gone, dave)) r.setMessages("Towels to 1002");
		// Each call reports failure when an earlier recipient fails, even though Dave's entry is
		// valid. Both the individual and the group ad hoc sends are checked.
		assertFalse(ECService.getInstance().sendAdHocMsg(app, List.of(gone, dave)).isSuccess());
		assertFalse(ECService.getInstance().sendGroupAdHocMsg(app, List.of(gone, dave)).isSuccess());
	}

	@Test
	public void runnerSearchFiltersByNameAndDepartment() throws Exception {
		loginAs("carol");
		ECService.getInstance().getAdHocUserList(app, "", null, 2L); // a group's runners fetched first
		// opened on the engineers found: the department spinner filled keeps them
		SearchRunnerActivity search = Robolectric.buildActivity(SearchRunnerActivity.class,
				new Intent(app, SearchRunnerActivity.class).putExtra(SearchRunnerActivity.KEY_TERM, "o")
						.putExtra(SearchRunnerActivity.KEY_RUNNER, ECService.getInstance().getAdHocUserList(app, "o", 2L, null)))
				.setup().get();
		// The department spinner is filled asynchronously, and its listener is set only then.
		Spinner departments = search.findViewById(R.id.sp_department);
		await(() -> departments.getOnItemSelectedListener() != null);
		settle();
		ListView list = search.findViewById(R.id.lv_runners);
		// The list starts with the runners passed in the KEY_RUNNER extra, that is the two
		// engineers whose names contain "o".
		assertEquals("[Bob Lim, Erin Goh]", names(list, R.id.tv_runner).toString());
		departments.getOnItemSelectedListener().onItemSelected(departments, null, 1, 1); // Housekeeping
		settle();
		// Choosing the department at position 1 replaces the list with that department's runners.
		assertEquals("[Dave Koh]", names(list, R.id.tv_runner).toString());
	}

	@Test
	public void sendingWithNoRecipientIsRefused() throws Exception {
		IndividualMessageActivity compose = open(loginAs("bob"), IndividualMessageActivity.class);
		((EditText) compose.findViewById(R.id.et_message)).setText("Hello");
		compose.findViewById(R.id.btn_send_msg).performClick();
		// Without a recipient the send is refused with a toast, and the screen stays open.
		assertEquals(app.getString(R.string.no_recipient), ShadowToast.getTextOfLatestToast());
		assertFalse(compose.isFinishing());
	}
}
