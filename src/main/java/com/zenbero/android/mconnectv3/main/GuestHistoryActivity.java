/*
 * Shows one guest's past jobs for a chosen time span. onCreate reads the profile id and builds the
 * span spinner from the saved GuestHistoryConfig, keeping the server's range keys in a list that
 * runs alongside the spinner labels. Each selection starts HistoryTask, which asks ECService for
 * that span and refills the jobs list the adapter draws from. Tapping a job opens its detail
 * through the adapter, and the job the detail screen returns replaces the stale entry here.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.manager.model.GuestHistoryConfig;
import com.zenbero.android.mconnectv3.manager.model.JobModel;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import java.util.ArrayList;
import java.util.List;

/**
 * A guest's job history (extra "ProfileID", from the guest detail screen) over one of the periods the server
 * offers (GuestHistoryConfig), listed as the job summary lists jobs; a job opens its detail.
 */
public class GuestHistoryActivity extends BaseActivity {
	/**
	 * The key GuestDetailCommonActivity puts the profile id under.
	 */
	public static final String PROFILE_ID = "ProfileID";

	/**
	 * Range keys in spinner order; spinner position i maps to ranges.get(i) because addRange adds
	 * to both lists or to neither.
	 */
	private final List<String> ranges = new ArrayList<String>();
	private final List<JobModel> jobs = new ArrayList<JobModel>();
	/**
	 * Shared with the list view; it draws the jobs list directly.
	 */
	private JobSummaryActivity.JobSummaryRoundAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guest_history);
		((HomeTopBar) findViewById(R.id.top_bar)).getTitleTv().setText(R.string.guest_history);
		final String profileId = getIntent().getStringExtra(PROFILE_ID);

		GuestHistoryConfig config = PrefsUtil.getGuestHistoryConfig(this);
		ArrayAdapter<String> labels = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		labels.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Example: with only Week1 and Month3 enabled, the spinner has two entries and position 1
		// sends "Month3". With none enabled, the spinner is empty and no history is loaded.
		addRange(labels, config.isDay1(), "Day1", R.string.history_day1);
		addRange(labels, config.isWeek1(), "Week1", R.string.history_week1);
		addRange(labels, config.isMonth1(), "Month1", R.string.history_month1);
		addRange(labels, config.isMonth3(), "Month3", R.string.history_month3);
		addRange(labels, config.isMonth6(), "Month6", R.string.history_month6);
		addRange(labels, config.isYear1(), "Year1", R.string.history_year1);

		// The adapter holds the jobs list itself, so changing that list and calling
		// notifyDataSetChanged redraws it.
		adapter = new JobSummaryActivity.JobSummaryRoundAdapter(this, jobs, false, false, false);
		((ListView) findViewById(R.id.lv_history)).setAdapter(adapter);
		Spinner rangeSp = (Spinner) findViewById(R.id.sp_range);
		rangeSp.setAdapter(labels);
		// A Spinner reports its initial selection once it is laid out, which loads the first
		// enabled range without a tap.
		rangeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each selection starts a new request for the span picked.
				new HistoryTask(GuestHistoryActivity.this, profileId, ranges.get(position)).exec();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void addRange(ArrayAdapter<String> labels, boolean enabled, String range, int label) {
		if (enabled) {
			ranges.add(range);
			labels.add(getString(label));
		}
	}

	/** A job back from its detail takes its place in the list. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the detail screen opened by the adapter count; the request code is the
		// adapter's RC_DETAIL.
		if (resultCode == RESULT_OK && requestCode == JobSummaryActivity.JobSummaryRoundAdapter.RC_DETAIL) {
			JobModel job = (JobModel) data.getSerializableExtra("job");
			for (int i = 0; i < jobs.size(); i++) {
				// Matches by job id, and each matching entry is replaced; a returned job whose id
				// is not listed is ignored.
				if (jobs.get(i).getJobId() == job.getJobId()) {
					jobs.set(i, job);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	private class HistoryTask extends McProgressAsyncTask {
		private final String profileId, range;
		private List<JobModel> result;

		HistoryTask(Context context, String profileId, String range) {
			super(context);
			this.profileId = profileId;
			this.range = range;
		}

		@Override
		public void doInBackground() {
			result = ECService.getInstance().getGuestHistory(getCurrentContext(), profileId, range);
		}

		@Override
		public void onPostExecute() {
			// Replaces the list wholesale, so jobs from the previously chosen range do not linger.
			jobs.clear();
			jobs.addAll(result);
			adapter.notifyDataSetChanged();
			if (jobs.isEmpty()) {
				toast(R.string.no_job_found);
			}
		}
	}

	@Override
	public boolean isHomeActivity() {
		return false;
	}

	@Override
	public boolean isLoginActivity() {
		return true;
	}
}
