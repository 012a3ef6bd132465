package com.zenbero.android.mconnectv3.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** My jobs, job lists, job search, job detail and guest history against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends ServerTest {

	/** The text of the rows of list, each row's TextViews joined. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(i, null, list);
			for (int k = 0; k < row.getChildCount(); k++) {
				if (row.getChildAt(k) instanceof TextView) sb.append(((TextView) row.getChildAt(k)).getText());
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	@Test
	public void myJobsCountsTheDaysJobsPerStatus() {
		MyJobsActivity jobs = open(login("alice", "alice123"), R.string.my_job, MyJobsActivity.class);
		ListView list = jobs.findViewById(R.id.myjob_statusgridview);
		await(() -> rows(list).contains("Pending(2)"));
		assertEquals("Open(0)\nPending(2)\nCompleted(1)\nDelayed(0)\nCancelled(0)\nTimeout(0)\nScheduled(0)\nAll(3)\n",
				rows(list));
	}

	/** Opens alice's pending jobs of today from My jobs. */
	static JobSummaryActivity pending() {
		MyJobsActivity jobs = open(login("alice", "alice123"), R.string.my_job, MyJobsActivity.class);
		ListView list = jobs.findViewById(R.id.myjob_statusgridview);
		await(() -> rows(list).contains("Pending(2)"));
		shadowOf(list).performItemClick(1);
		return next(jobs, JobSummaryActivity.class);
	}

	@Test
	public void aStatusListsItsJobsAndAckAllAcknowledgesThem() {
		JobSummaryActivity summary = pending();
		ListView list = summary.findViewById(R.id.job_summ_statusgridview);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		String text = rows(list);
		assertTrue(text.contains(server.job("30001").get("WorkOrder") + "(Pending)(Not ack)"));
		assertTrue(text.contains("Site / 1001 ( * 2)")); // engineering mode shows the (absent) equipment
		summary.findViewById(R.id.btn_ack_all).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(summary::isFinishing);
		assertEquals("Ack", server.job("30001").get("AckStatus"));
		assertEquals("Ack", server.job("30006").get("AckStatus"));
	}

	@Test
	public void searchByRoomFindsThatRoomsJobsAndAnUnknownRoomNone() {
		JobSearchActivity search = open(login("alice", "alice123"), R.string.job_search, JobSearchActivity.class);
		ListView list = search.findViewById(R.id.jobSearch_statusgridview);
		((EditText) search.findViewById(R.id.jobSearch_searchItem_EditerText)).setText("9999");
		search.findViewById(R.id.job_search_searchBtn).performClick();
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(rows(list).contains("All(0)"));
		((EditText) search.findViewById(R.id.jobSearch_searchItem_EditerText)).setText("1001");
		search.findViewById(R.id.job_search_searchBtn).performClick();
		await(() -> rows(list).contains("All(1)"));
		assertTrue(rows(list).contains("Pending(1)"));
		shadowOf(list).performItemClick(7);
		JobSummaryActivity found = next(search, JobSummaryActivity.class);
		ListView jobs = found.findViewById(R.id.job_summ_statusgridview);
		await(() -> jobs.getAdapter() != null && rows(jobs).contains("0030001(Pending)"));
		assertEquals(1, jobs.getAdapter().getCount());
	}
}
