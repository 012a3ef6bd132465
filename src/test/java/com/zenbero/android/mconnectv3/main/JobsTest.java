/*
 * Robolectric tests that drive the job screens (status counts, job lists, search, job detail,
 * guest history, picture and QR close) against the test server that ServerTest provides. Helpers
 * log a user in, open a screen, and read list rows back as plain text so that status counts and
 * job numbers can be matched with strings. Tests change server state by writing into the job maps
 * the server returns, then check the screen text or the fields of those same maps. Because loads
 * run in the background, each step first waits with await or settle before it reads or clicks
 * anything.
 */
package com.zenbero.android.mconnectv3.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.ServerTest;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.manager.model.JobModel;
import com.zenbero.android.mconnectv3.manager.model.MediaLibraryConfig;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** My jobs, job lists, job search, job detail and guest history against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends ServerTest {

	/**
	 * Wraps the checked exception from loginAs so the helpers and tests can call this without a
	 * throws clause.
	 */
	static HomeActivity login(String user) {
		try {
			return (HomeActivity) loginAs(user);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The text of the rows of list, each row's TextViews joined. */
	static String rows(ListView list) {
		// Each row is built fresh through the adapter with a null convertView, so this reads what
		// the adapter would show even for rows that are not on screen.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are assumed to be ViewGroups; only their direct TextView children are read, in
			// child order, with no separator inside a row.
			android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(i, null, list);
			for (int k = 0; k < row.getChildCount(); k++) {
				if (row.getChildAt(k) instanceof TextView) sb.append(((TextView) row.getChildAt(k)).getText());
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	/** The count on the row of status in a status list ("Pending(2)" gives 2). */
	static int count(ListView list, String status) {
		// Multiline mode anchors each match to a whole row, so "Pending(2)" matches but
		// "Pending(2)(Not ack)" does not; -1 means no such row, for example a status that is not
		// enabled.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?m)^" + status + "\\((\\d+)\\)$").matcher(rows(list));
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	/** A new pending job of alice's department (housekeeping) in room 1003, for Dave. */
	static Map<String, String> newPendingJob() {
		// The map is the server's own record of the job, so the tests change what the server
		// returns by putting fields into it, for example StatusID.
		return server.addJob("103", "1003", "1", 1, "104", "");
	}

	/**
	 * The tests click status rows by these indexes (1 Pending, 2 Completed, 4 Cancelled, 7 All)
	 * when every status is listed, so the order here follows the list's order.
	 */
	static final String[] STATUSES = {"Open", "Pending", "Completed", "Delayed", "Cancelled", "Timeout", "Scheduled"};

	/** The counts of the status rows, in STATUSES order and All last. */
	static int[] counts(ListView list) {
		// Eight slots for the seven statuses plus All, so n[7] always holds the All count.
		int[] n = new int[STATUSES.length + 1];
		for (int i = 0; i < STATUSES.length; i++) n[i] = count(list, STATUSES[i]);
		n[STATUSES.length] = count(list, "All");
		return n;
	}

	/** Refreshes My jobs until its counts are expected. */
	static void refresh(MyJobsActivity jobs, int[] expected) {
		// Clicking search reloads the counts; polling then repeats until every slot matches, so a
		// reload still in flight is simply waited out.
		ListView list = jobs.findViewById(R.id.myjob_statusgridview);
		jobs.findViewById(R.id.my_jobs_searchBtn).performClick();
		await(() -> java.util.Arrays.equals(expected, counts(list)));
	}

	@Test
	public void myJobsCountsTheDaysJobsPerStatus() {
		MyJobsActivity jobs = open(login("alice"), MyJobsActivity.class);
		ListView list = jobs.findViewById(R.id.myjob_statusgridview);
		// Waits for the first load, which runs when the screen opens.
		await(() -> count(list, "All") > 0);
		int[] n = counts(list);
		int sum = 0;
		for (int i = 0; i < STATUSES.length; i++) sum += n[i];
		// All must equal the sum of the per-status rows.
		assertEquals(sum, n[STATUSES.length]);
		// a job of each status id counts under its status: 1 pending, 5 timeout, 10 delayed, 7 scheduled
		for (String id : new String[] {"1", "5", "10", "7"}) newPendingJob().put("StatusID", id);
		// Traced through STATUSES order: status 1 adds to Pending n[1], 5 to Timeout n[5], 10 to
		// Delayed n[3], 7 to Scheduled n[6], and All n[7] rises by the four new jobs.
		n[1]++; n[5]++; n[3]++; n[6]++; n[7] += 4;
		refresh(jobs, n);

		// the day sent is the one shown: yesterday counts a job requested yesterday, tomorrow none of today's
		jobs.findViewById(R.id.pre_day).performClick();
		// Waits for the load of the previous day before its counts are read as the baseline.
		settle();
		int[] y = counts(list);
		newPendingJob().put("RequestedDate", java.time.LocalDate.now().minusDays(1) + "T12:00:00");
		// The new job is pending and dated yesterday, so only Pending y[1] and All y[7] rise.
		y[1]++; y[7]++;
		refresh(jobs, y);
		jobs.findViewById(R.id.nxt_day).performClick();
		settle();
		jobs.findViewById(R.id.nxt_day).performClick(); // a click while a load runs would be dropped
		settle();
		// Two clicks forward from yesterday land on tomorrow, and no job was requested then.
		assertEquals(0, count(list, "All"));
		// the engineering day range: the 7 days up to tomorrow hold today's jobs
		assertEquals(View.VISIBLE, jobs.findViewById(R.id.job_search_ll_spinnertime).getVisibility());
		// Picks the second time range; by the comment above it covers seven days, so today's jobs
		// are counted too.
		jobs.<Spinner>findViewById(R.id.jobSearch_searchType_time_Spinner).setSelection(1);
		jobs.findViewById(R.id.my_jobs_searchBtn).performClick();
		settle();
		// At least as many as today alone, since the range also holds other days.
		assertTrue(count(list, "All") >= n[STATUSES.length]);
	}

	@Test
	public void onlyTheEnabledStatusesAreListedAndCounted() {
		// The config row is changed only while logging in, which is when the enabled statuses are
		// read.
		String[] row = server.row("config", 0, "mCONNECT_JOB_STATUS");
		String before = row[1];
		row[1] = "1, 3";
		HomeActivity home;
		try {
			home = login("alice");
		} finally {
			// Restored in finally so later tests see the setting as it was, even if login fails.
			row[1] = before;
		}
		// A timeout job, whose status is not enabled, so it must show in no row and add nothing to
		// All.
		newPendingJob().put("StatusID", "5");
		MyJobsActivity jobs = open(home, MyJobsActivity.class);
		ListView list = jobs.findViewById(R.id.myjob_statusgridview);
		await(() -> count(list, "All") > 0);
		// Two enabled statuses plus the All row.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(count(list, "Pending") + count(list, "Completed"), count(list, "All"));
	}

	/** Opens alice's pending jobs of today from My jobs, once they hold the job numbered no. */
	static JobSummaryActivity pending(String no) {
		// Row 1 is Pending; the summary's rows are then polled until the job numbered no appears.
		MyJobsActivity jobs = open(login("alice"), MyJobsActivity.class);
		ListView list = jobs.findViewById(R.id.myjob_statusgridview);
		await(() -> count(list, "Pending") > 0);
		shadowOf(list).performItemClick(1);
		JobSummaryActivity summary = next(jobs, JobSummaryActivity.class);
		ListView jobList = summary.findViewById(R.id.job_summ_statusgridview);
		await(() -> jobList.getAdapter() != null && rows(jobList).contains(no));
		return summary;
	}

	@Test
	public void aStatusListsItsJobsAndAckAllAcknowledgesThem() {
		Map<String, String> job = newPendingJob();
		// A second job in the engineering department, so ack all is checked across departments.
		Map<String, String> engineering = server.addJob("103", "1003", "4", 1, "101", "");
		JobSummaryActivity summary = pending(job.get("WorkOrder"));
		String text = rows(summary.findViewById(R.id.job_summ_statusgridview));
		// Each job row reads as job number, then status, then acknowledge state in brackets.
		assertTrue(text.contains(job.get("WorkOrder") + "(Pending)(Not ack)"));
		assertTrue(text.contains("Site / 1003 ( * 1)")); // engineering mode shows the (absent) equipment
		assertTrue(!text.contains("(Completed)"));
		// the housekeeping job given to engineering meanwhile: its acknowledge fails, and so does ack all
		job.put("_toDept", "2");
		summary.findViewById(R.id.btn_ack_all).performClick();
		// Ack all asks for confirmation; the positive button starts the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> summary.getString(R.string.fail_to_acknowledge_job).equals(ShadowToast.getTextOfLatestToast()));
		// On a failed acknowledge the summary stays open.
		assertTrue(!summary.isFinishing());
		job.put("_toDept", "1");
		summary.findViewById(R.id.btn_ack_all).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// On success the summary finishes, which is the signal that the request has ended.
		await(summary::isFinishing);
		assertEquals("Ack", job.get("AckStatus"));
		assertEquals("Alice Tan", job.get("AcknowledgedBy"));
		// Ack all also acknowledged the engineering job listed alongside.
		assertEquals("Ack", engineering.get("AckStatus"));
	}

	@Test
	public void searchByRoomFindsThatRoomsJobsAndAnUnknownRoomNone() {
		JobSearchActivity search = open(login("alice"), JobSearchActivity.class);
		ListView list = search.findViewById(R.id.jobSearch_statusgridview);
		settle(); // the search on opening; one asked while another runs is dropped
		((EditText) search.findViewById(R.id.jobSearch_searchItem_EditerText)).setText("9999");
		search.findViewById(R.id.job_search_searchBtn).performClick();
		settle();
		// An unknown room still lists the status rows, all with a count of zero.
		assertTrue(rows(list).contains("All(0)"));
		((EditText) search.findViewById(R.id.jobSearch_searchItem_EditerText)).setText("1001");
		settle();
		// a search done but its result not yet posted leaves the counts shown as they are
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		search.findViewById(R.id.job_search_searchBtn).performClick();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Still zero from the previous search, because the new result has not been posted yet.
		assertEquals(0, count(list, "All"));
		await(() -> count(list, "All") > 0);
		shadowOf(list).performItemClick(7); // All
		JobSummaryActivity found = next(search, JobSummaryActivity.class);
		ListView jobs = found.findViewById(R.id.job_summ_statusgridview);
		// The job list holds exactly as many rows as the All count it was opened from.
		await(() -> jobs.getAdapter() != null && jobs.getAdapter().getCount() == count(list, "All"));
		assertTrue(rows(jobs).contains("0030001("));
		// The room searched for is the only one shown.
		for (String row : rows(jobs).split("\n")) assertTrue(row, row.contains("Site / 1001 ("));
	}

	/** Logs user in and opens the detail of the job numbered no as the server lists it now. */
	static JobDetailActivity detail(String user, String no) {
		HomeActivity home = login(user);
		// Fetches the job as the app would, by its number, today's date and its current status on
		// the server; get(0) takes the first job returned.
		JobModel job = ECService.getInstance().getJobs(home, no, new Date(), "", "", "", "", "", "",
				server.job(no).get("StatusID"), "").getJobViews().get(0);
		// The intent is built by the screen's own factory, so the detail starts as it would when
		// opened from a list.
		JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class, JobDetailActivity.createIntent(home, job))
				.setup().get();
		settle();
		return detail;
	}

	/** Waits until no progress dialog shows. */
	static void settle() {
		// The latest dialog is assumed to be the progress dialog of the most recent load.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * A round trip through Java serialization gives a new object with the same content, so the
	 * screen that receives it does not share the sender's instance.
	 */
	static java.io.Serializable copy(java.io.Serializable o) {
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			new java.io.ObjectOutputStream(bytes).writeObject(o);
			return (java.io.Serializable) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))
					.readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void click(Activity screen, int id) {
		// Buttons appear only after the detail has loaded, so this waits until the view and its
		// ancestors are shown before clicking.
		await(() -> screen.findViewById(id).isShown());
		screen.findViewById(id).performClick();
	}

	@Test
	public void detailClosesAJobAndTheListDropsIt() {
		String no = newPendingJob().get("WorkOrder");
		JobSummaryActivity summary = pending(no);
		ListView list = summary.findViewById(R.id.job_summ_statusgridview);
		// Counts the newlines before the job number to find its row; for the text "A\nB\n" + no,
		// the split gives ["A", "B", ""], length 3, so the row is 2.
		int n = list.getAdapter().getCount(), row = rows(list).substring(0, rows(list).indexOf(no)).split("\n", -1).length - 1;
		list.getAdapter().getView(row, null, list).performClick();
		Intent open = shadowOf(summary).getNextStartedActivity();
		open.putExtra("JobModel", copy(open.getSerializableExtra("JobModel"))); // as a parcel would
		JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class, open).setup().get();
		click(detail, R.id.btn_close);
		// Status 3 is Completed, and the close button hides once the job is closed.
		await(() -> "3".equals(server.job(no).get("StatusID")) && !detail.findViewById(R.id.btn_close).isShown());
		assertEquals("Alice Tan", server.job(no).get("ClosedByName"));
		detail.onBackPressed();
		// The detail's result goes back to the summary as a finished activity result would, and
		// the summary then drops the closed job.
		shadowOf(summary).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals(n - 1, list.getAdapter().getCount());
		assertTrue(!rows(list).contains(no));
	}

	@Test
	public void detailAcceptsAnOpenJobThenUpdatesItsRemark() {
		Map<String, String> j = server.addJob("103", "1003", "3", 1, "", "");
		// An open job with nobody assigned, which is when accept applies.
		j.putAll(Map.of("StatusID", "6", "Status", "Open", "AssignToID", ""));
		JobDetailActivity detail = detail("alice", j.get("WorkOrder"));
		click(detail, R.id.btn_accept);
		// Accepting makes the job pending and assigns it to the user logged in.
		await(() -> "1".equals(j.get("StatusID")) && "101".equals(j.get("AssignToID")));
		((EditText) detail.findViewById(R.id.et_remark)).setText("Towels by the door");
		click(detail, R.id.btn_remark);
		await(() -> "Towels by the door".equals(j.get("Description")));
	}

	@Test
	public void detailReassignsToTheChosenRunner() {
		String no = newPendingJob().get("WorkOrder");
		JobDetailActivity detail = detail("alice", no);
		Spinner runners = detail.findViewById(R.id.sp_runner);
		await(() -> runners.getAdapter() != null);
		// Index 1 is the second runner listed, whose id is 101.
		runners.setSelection(1); // Dave Koh, then Alice Tan
		click(detail, R.id.btn_reassign);
		await(() -> "101".equals(server.job(no).get("AssignToID")));
	}

	@Test
	public void detailPassesAnInspectionAndAFailedOneGoesBackToARunner() {
		Map<String, String> passed = server.addJob("101", "POOL", "6", 1, "102", ""), j = server.addJob("101", "LOBBY",
				"7", 1, "102", "");
		// Inspection applies to completed jobs, so both jobs are completed before their detail is
		// opened.
		for (Map<String, String> done : List.of(passed, j)) done.putAll(Map.of("StatusID", "3", "Status", "Completed"));
		click(detail("alice", passed.get("WorkOrder")), R.id.btn_insp_pass);
		await(() -> "1".equals(passed.get("IsInspected")));

		JobDetailActivity detail = detail("alice", j.get("WorkOrder"));
		System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the dialog's listener selects again
		click(detail, R.id.btn_insp_fail);
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirmDialog) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		shadowOf(android.os.Looper.getMainLooper()).idle(); // the spinner picks its first runner: the engineers but Bob, Erin
		dialog.findViewById(R.id.confirmDialog).performClick();
		// A failed inspection puts the job back to pending, assigned to the runner picked, and
		// clears its inspected mark.
		await(() -> "1".equals(j.get("StatusID")) && "105".equals(j.get("AssignToID")));
		assertEquals("0", j.get("IsInspected"));
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void guestHistoryListsTheGuestsJobs() {
		HomeActivity home = login("alice");
		// The guest's profile id is passed to the screen as an extra.
		Intent intent = new Intent(home, GuestHistoryActivity.class).putExtra(GuestHistoryActivity.PROFILE_ID, "P1");
		GuestHistoryActivity history = Robolectric.buildActivity(GuestHistoryActivity.class, intent).setup().get();
		ListView list = history.findViewById(R.id.lv_history);
		await(() -> list.getAdapter().getCount() > 0);
		String text = rows(list);
		assertTrue(text.contains("0030001(") && text.contains("0030004("));
		for (String row : text.split("\n")) assertTrue(row, row.contains("Site / 1001 ("));
	}

	@Test
	public void aJobThatRequiresAnESignatureClosesOnlySigned() {
		Map<String, String> j = newPendingJob();
		j.put("RequiredESignature", "1");
		JobDetailActivity detail = detail("alice", j.get("WorkOrder"));
		click(detail, R.id.btn_close);
		// Closing without a signature only shows a toast, and the job stays pending.
		assertEquals(detail.getString(R.string.signature_required), ShadowToast.getTextOfLatestToast());
		assertEquals("1", j.get("StatusID"));

		((EditText) detail.findViewById(R.id.et_signature_name)).setText("Mr. Lee");
		View pad = detail.findViewById(R.id.signature_pad);
		// A down then a move draws a stroke, so the pad holds a signature when close is clicked.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 20, 0));
		click(detail, R.id.btn_close);
		await(() -> "3".equals(j.get("StatusID")));
		assertEquals("Mr. Lee", j.get("eSignatureBy"));
		// The signature is sent as a PNG image.
		assertEquals("png", j.get("_signatureExtension"));
		// the detail then shows the signature the server keeps, and the job's pictures
		server.media.add(Map.of("JobType", "2", "JobID", j.get("WorkOrder"), "TagID", "-1", "ContentType", "1",
				"ContentExtension", "png", "Content", j.get("_signature")));
		// A fresh detail of the closed job loads the signature and pictures from the server's
		// media.
		JobDetailActivity again = detail("alice", j.get("WorkOrder"));
		await(() -> again.findViewById(R.id.iv_signature).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, again.findViewById(R.id.image_pager).getVisibility());
	}

	@Test
	public void supervisorsFilterCompletedJobsToTheNotInspected() {
		Map<String, String> interDept = server.addJob("101", "LOBBY", "1", 1, "104", "");
		interDept.putAll(Map.of("StatusID", "3", "Status", "Completed"));
		MyJobsActivity jobs = open(login("alice"), MyJobsActivity.class);
		ListView status = jobs.findViewById(R.id.myjob_statusgridview);
		await(() -> count(status, "Completed") > 0);
		shadowOf(status).performItemClick(2);
		JobSummaryActivity summary = next(jobs, JobSummaryActivity.class);
		ListView list = summary.findViewById(R.id.job_summ_statusgridview);
		await(() -> list.getAdapter() != null && rows(list).contains("0030002("));
		assertTrue(rows(list).contains(interDept.get("WorkOrder") + "(Completed)"));
		// The inspection button in the top bar narrows the list to completed jobs not yet
		// inspected.
		summary.<HomeTopBar>findViewById(R.id.top_bar).getbtnRightInsp().performClick();
		await(() -> !rows(list).contains("0030002("));
		// The job added here is not inspected, so it stays listed.
		assertTrue(rows(list).contains(interDept.get("WorkOrder") + "(Completed)"));
		assertTrue(rows(list).contains("Not inspected"));
	}

	@Test
	public void aCancelledJobIsMarkedReadOnceItsDetailWasOpened() {
		Map<String, String> j = newPendingJob();
		j.putAll(Map.of("StatusID", "2", "Status", "Cancelled"));
		// Opening the detail marks the cancelled job as read.
		detail("alice", j.get("WorkOrder"));
		MyJobsActivity jobs = open(login("alice"), MyJobsActivity.class);
		ListView status = jobs.findViewById(R.id.myjob_statusgridview);
		await(() -> count(status, "Cancelled") > 0);
		shadowOf(status).performItemClick(4);
		ListView list = next(jobs, JobSummaryActivity.class).findViewById(R.id.job_summ_statusgridview);
		await(() -> list.getAdapter() != null && rows(list).contains(j.get("WorkOrder") + "(Cancelled)(Not ack)(Read)"));
		settle(); // and the reload keeps the mark
		assertTrue(rows(list).contains(j.get("WorkOrder") + "(Cancelled)(Not ack)(Read)"));
	}

	@Test
	public void anEngineerSeesTheEquipmentAndUpdatesChecklistAndDetailsOfAPmJob() {
		Map<String, String> j = server.addJob("103", "1001", "4", 1, "102", "");
		// Service type 2 with equipment makes this a PM job, for which the detail shows equipment,
		// checklist and PM fields.
		j.putAll(Map.of("ServiceTypeID", "2", "EquipmentID", "11", "EquipmentName", "Split A/C 1001"));
		JobDetailActivity detail = detail("bob", j.get("WorkOrder"));
		await(() -> detail.findViewById(R.id.btn_checklist).isShown());
		assertTrue(detail.<TextView>findViewById(R.id.tv_equipment).getText().toString().contains("Split A/C 1001 (AC-1001)"));
		assertTrue(detail.<TextView>findViewById(R.id.tv_task_file).getText().toString().endsWith("/files/ac-service.pdf"));

		LinearLayout checklist = detail.findViewById(R.id.ll_checklist);
		((EditText) checklist.getChildAt(1)).setText("21");
		detail.findViewById(R.id.btn_checklist).performClick();
		await(() -> server.checklists.stream().anyMatch(a -> a.get("JobID").equals(j.get("ID"))
				&& a.get("ContentID").equals("2") && a.get("InputAnswer").equals("21")));

		((EditText) detail.findViewById(R.id.et_action_taken)).setText("Filter replaced");
		((EditText) detail.findViewById(R.id.et_man_hours)).setText("2");
		detail.<Spinner>findViewById(R.id.sp_condition).setSelection(1);
		detail.findViewById(R.id.btn_update).performClick();
		await(() -> "Filter replaced".equals(j.get("ActionTaken")));
		assertEquals("2", j.get("ManHours"));
		// Selection 1 of the condition spinner is sent as its name.
		assertEquals("Needs repair", j.get("PMConditionName"));
	}

	@Test
	public void aJobThatRequiresAPictureClosesWithTheOneTakenAndTagged() {
		MediaLibraryConfig.config = null; // as at a new start: the detail loads the tags
		Camera.CameraInfo back = new Camera.CameraInfo();
		// Registers a camera so the capture screen has one to open.
		ShadowCamera.addCameraInfo(0, back);
		Map<String, String> j = newPendingJob();
		j.put("RequiredPicture", "1");
		JobDetailActivity detail = detail("alice", j.get("WorkOrder"));
		click(detail, R.id.btn_close);
		assertEquals(detail.getString(R.string.picture_required), ShadowToast.getTextOfLatestToast());
		await(() -> MediaLibraryConfig.config != null); // the detail's load has ended
		click(detail, R.id.btn_picture);
		ImageCaptureActivity capture = next(detail, ImageCaptureActivity.class);
		SurfaceView surface = capture.findViewById(R.id.camera);
		// There is no real surface, so its callbacks are called by hand in the order Android uses.
		capture.surfaceCreated(surface.getHolder());
		capture.surfaceChanged(surface.getHolder(), 0, 480, 640);
		capture.findViewById(R.id.retake).performClick(); // Take
		capture.onPictureTaken(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}, null); // a camera's JPEG
		capture.findViewById(R.id.use_photo).performClick();
		capture.surfaceDestroyed(surface.getHolder()); // as the screen's surface goes when it finishes
		ImageTagActivity tag = next(capture, ImageTagActivity.class);
		((Spinner) tag.findViewById(R.id.spinner)).setSelection(1);
		tag.findViewById(R.id.btn_use).performClick();
		assertTrue(tag.isFinishing());
		// ImageTagActivity's result goes to the detail (FLAG_ACTIVITY_FORWARD_RESULT)
		shadowOf(detail).receiveResult(capture.getIntent(), shadowOf(tag).getResultCode(), shadowOf(tag).getResultIntent());
		click(detail, R.id.btn_close);
		await(() -> "3".equals(j.get("StatusID")));
		// The photo is stored as a jpeg media item of the job.
		assertTrue(server.media.stream().anyMatch(m -> m.get("JobID").equals(j.get("WorkOrder"))
				&& m.get("ContentExtension").equals("jpeg") && m.get("Content").equals("/9j/2Q==")));
	}

	@Test
	public void aGuestJobClosesOnlyWithItsLocationsQrCodeWhenTheSettingAsksOne() {
		Map<String, String> j = newPendingJob(); // a guest job in room 1003
		JobDetailActivity detail = detail("alice", j.get("WorkOrder"));
		// Turns on the setting that makes closing a guest job require a QR scan.
		com.zenbero.android.mconnectv3.common.util.PrefsUtil.setmConnectQrCloseGuestJob(detail, 1);
		click(detail, R.id.btn_close);
		Intent scan = shadowOf(detail).getNextStartedActivity();
		assertEquals(MCNQRScanActivity.class.getName(), scan.getComponent().getClassName());
		// The scan is started with the close-job request type.
		assertEquals(com.zenbero.android.mconnectv3.common.QRCodeParserFactory.CLOSE_JOB_REQUEST, scan.getIntExtra("type", 0));
		shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "closejob|LOC1001"));
		// A code for another location is refused with a toast, and the job stays pending.
		assertEquals(detail.getString(R.string.close_job_qr_other_location), ShadowToast.getTextOfLatestToast());
		assertEquals("1", j.get("StatusID"));
		shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "closejob|LOC1003"));
		// The code of the job's own room closes it.
		await(() -> "3".equals(j.get("StatusID")));
	}
}
