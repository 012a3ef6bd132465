/*
 * Lets the user search jobs by a chosen filter field, a date and, in engineering mode, a day
 * range, and shows the matching job counts per status. onCreate wires the views and runs a first
 * search. Each search builds a GetSummaryLoader, which turns the current filter and text into a
 * search pattern, calls ECService.searchJobs off the UI thread, then swaps the new status counts
 * into the list. Tapping a status reuses the last response (jobSumResp) to open JobSummaryActivity
 * with only the jobs in that status. Only one loader runs at a time, and its results are kept in
 * fields that later clicks read.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.McEnums;
import com.zenbero.android.mconnectv3.common.QRCodeParserFactory;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.ui.McDatePickerDialog;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.RoundCornerListAdapter;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.manager.model.JobModel;
import com.zenbero.android.mconnectv3.manager.model.StatusModel;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.SearchMyJobResponse;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class JobSearchActivity extends BaseActivity {
	
	/**
	 * Request code for the QR scanner; onActivityResult matches on it to put the scanned value
	 * into the search box.
	 */
	static final int QR_CODE = 1001;
	private HomeTopBar homeTopBar;
	private EditText searchItemEt;
	private EditText dateEt;
	private Spinner filterSp;
	private ListView statusLv;
	ImageView qrButton;

	private List<StatusModel> statusModels = new ArrayList<StatusModel>();
	private JobStatusListAdapter adapter;
	private TextView searchBtn;
	/**
	 * Last search response, replaced by each loader run; findJobView filters its job list when a
	 * status row is tapped.
	 */
	private SearchMyJobResponse jobSumResp;
	private McEnums.JobStatus status;
	final private static int REQ_CODE_SEARCH_ITEMS = 2;
	private String currFilterType;
	private GetSummaryLoader task;
	private McDatePickerDialog datePickDialog;
	/**
	 * Backs the day step buttons and the date picker, starting at today; typing into dateEt does
	 * not update it.
	 */
	private Calendar cal = Calendar.getInstance(Locale.getDefault());
	private Button lastDay;
	private Button nextDay;
	/**
	 * Written by each GetSummaryLoader constructor from the date field and sent with the search
	 * request.
	 */
	private Date date;
	/**
	 * Nine slots, one per filter type, rebuilt on every load and forwarded to the summary screen.
	 */
	private String[] searchPattern = null;
	private int intPageIndex = 0;
	
	private LinearLayout llSpinnerTime;
	private Spinner filterTimeSp;
	/**
	 * Day values from resources, indexed by the position of filterTimeSp.
	 */
	int[] searchDays;
	private boolean isEngineering = false;
	/**
	 * Day range sent with each search, stored as the chosen searchDays entry, or 0 when the
	 * position has no entry.
	 */
	int timeSelect = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_search);
		// Engineering mode, stored as 1 in preferences, shows the day range spinner and adds the
		// equipment number filter.
		isEngineering = PrefsUtil.getEnableEng(this) == 1;
		homeTopBar = (HomeTopBar) findViewById(R.id.top_bar);
		homeTopBar.getTitleTv().setText(R.string.job_search);
		
		searchDays = getResources().getIntArray(R.array.array_search_id);
		
		dateEt = (EditText) findViewById(R.id.et_date);
		// Uses the same yyyy-MM-dd pattern that the loader and the status click parse back, so a
		// search can run on this default.
		dateEt.setText(DateTimeHelper.formatDateToStr(new Date(), "yyyy-MM-dd", ""));
		dateEt.setClickable(true);
		dateEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupDatePickDialog();
			}
		});

		searchItemEt = (EditText) findViewById(R.id.jobSearch_searchItem_EditerText);
		
		searchItemEt.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
						case KeyEvent.KEYCODE_DPAD_CENTER:
							// Reacting only to ACTION_DOWN keeps the matching key-up from starting
							// a second search. Returning true consumes the key so the text field
							// does not also handle it.
							intPageIndex = 1;
							searchJob(intPageIndex);
							return true;
					}
				}
				return false;
			}
		});
		
		
		qrButton = (ImageView) findViewById(R.id.qr_camera);
		qrButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JobSearchActivity.this , MCNQRScanActivity.class);
				intent.putExtra("type" , 8);
				startActivityForResult(intent,QR_CODE);
			}
		});

		// A long press searches with the current text and does not open the scanner.
		qrButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				searchJob();

				return true;
			}
		});

		if(!PrefsUtil.getQRCodeSearchJob(JobSearchActivity.this)){
			qrButton.setVisibility(View.GONE);
		}

		lastDay = (Button) findViewById(R.id.pre_day);
		lastDay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Calendar.add carries across month and year ends, so stepping back from the 1st
				// of a month gives the last day of the month before. The new date is shown and
				// searched at once.
				cal.add(Calendar.DAY_OF_YEAR, -1);
				dateEt.setText(DateTimeHelper.formatDateToStr(cal.getTime(), "yyyy-MM-dd", ""));
				if(dateEt.getText() != null)
					searchJob();
			}
		});
		nextDay = (Button) findViewById(R.id.nxt_day);
		nextDay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cal.add(Calendar.DAY_OF_YEAR, 1);
				dateEt.setText(DateTimeHelper.formatDateToStr(cal.getTime(), "yyyy-MM-dd", ""));
				if(dateEt.getText() != null)
					searchJob();
			}
		});
		llSpinnerTime = (LinearLayout) findViewById(R.id.job_search_ll_spinnertime);
		if(isEngineering) llSpinnerTime.setVisibility(View.VISIBLE);		
		filterTimeSp = (Spinner) findViewById(R.id.jobSearch_searchType_time_Spinner);
		filterTimeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Falls back to 0 when the spinner offers more entries than the array, e.g.
				// position 3 with a three-entry array.
				timeSelect = searchDays.length > position ? searchDays[position] : 0;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		filterSp = (Spinner) findViewById(R.id.jobSearch_searchType_Spinner);
		filterSp.setPromptId(R.string.filter_by);
		final ArrayAdapter<String> filterAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item );
		filterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Entries are display strings, so later code finds the selected filter by comparing text
		// with each type's display string, not by position.
		for(final McEnums.FilterType type : McEnums.FilterType.values()) {
			if(isEngineering || !type.equals(McEnums.FilterType.EQUIPMENTNO)){
				filterAdapter.add(getResources().getString(type.getDispStr()));
			}
		}
		filterSp.setAdapter(filterAdapter);
		filterSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				currFilterType = filterAdapter.getItem(position);
				// Clearing the box on a filter change keeps the old term from being sent under the
				// new field.
				searchItemEt.setText(null);

				if(getString(McEnums.FilterType.ROOMNO.getDispStr()).equals(currFilterType)) {
					searchItemEt.setHint(R.string.input_room_no);
				} else if (getString(McEnums.FilterType.GUESTNAME.getDispStr()).equals(currFilterType)) {
					searchItemEt.setHint(R.string.input_guestName);
				} else if (getString(McEnums.FilterType.ASSIGNEDBY.getDispStr()).equals(currFilterType)) {
					searchItemEt.setHint(R.string.input_assignedBy);
				} else if (getString(McEnums.FilterType.ASSIGNEDTO.getDispStr()).equals(currFilterType)) {
					searchItemEt.setHint(R.string.input_assignedTo);
				} else if (getString(McEnums.FilterType.ASSIGNEDBYDEPT.getDispStr()).equals(currFilterType)) {
					searchItemEt.setHint(R.string.input_assignedByDept);
				} else if (getString(McEnums.FilterType.ASSIGNEDTODEPT.getDispStr()).equals(currFilterType)) {
					searchItemEt.setHint(R.string.input_assignedToDept);
				} else if (getString(McEnums.FilterType.LOCATION.getDispStr()).equals(currFilterType)) {
					searchItemEt.setHint(R.string.input_location);
				} else if (getString(McEnums.FilterType.JOBNO.getDispStr()).equals(currFilterType)) {
					searchItemEt.setHint(R.string.jobno);
				} else if (getString(McEnums.FilterType.EQUIPMENTNO.getDispStr()).equals(currFilterType)) {
					searchItemEt.setHint(R.string.equipment_no);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		

		statusLv = (ListView) findViewById(R.id.jobSearch_statusgridview);
		statusLv.setSelector(R.drawable.spacebar);
		statusLv.setClickable(true);
		statusLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Takes the tapped row's count and status, turns the date field back into a Date
				// (null when empty), and opens the summary.
				int statusCount = statusModels.get(position).getCount();
				status = statusModels.get(position).getStatus();
				String dateText = dateEt.getText().toString();
				
				Date date = null;
				if(!McUtils.isNullOrEmpty(dateText))
				{
					date = DateTimeHelper.parseDateStr(dateText, "yyyy-MM-dd", new Date());
				}
				if(isEconnect())
					findJobView(status, date, statusCount);
			}
		});
		
		adapter = new JobStatusListAdapter(JobSearchActivity.this, statusModels, R.layout.jobstatus_list_item);
		statusLv.setAdapter(adapter);
		
		searchBtn = (TextView) findViewById(R.id.job_search_searchBtn);

		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isEconnect() && (dateEt.getText()!= null))
				{
					searchJob();
				}
			}
		});

		if(dateEt.getText()!= null)
		{
			searchJob();
		}

	}

	/**
	 * An open dialog makes a second tap return early, so only one picker is shown.
	 */
	private synchronized void popupDatePickDialog() {
		if (datePickDialog != null && datePickDialog.isShowing()) {
			return;
		}

		Date date = DateTimeHelper.getDateByTimeZone(cal.getTime());
		datePickDialog = new McDatePickerDialog(this, date);
		datePickDialog.setPermanentTitle(getString(R.string.set_date));
		datePickDialog.setOnClickDone(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePicker dp = datePickDialog.getDatePicker();
				// Copying the picked year, month and day into cal lets the previous/next buttons
				// step from the chosen day. Pressing done only updates the field and does not run
				// a search.
				cal.set(Calendar.YEAR, dp.getYear());
				cal.set(Calendar.MONTH, dp.getMonth());
				cal.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
				dateEt.setText(DateTimeHelper.formatDateToStr(cal.getTime(), "yyyy-MM-dd", ""));
				datePickDialog.dismiss();
			}
		});

		datePickDialog.show();
	}

	/**
	 * Does nothing without a status or when the last response has no jobs. It shows a toast only
	 * when jobs exist but none match.
	 */
	private void findJobView(McEnums.JobStatus status, Date date, int statusCount) {
		// If no status have been selected
		if(status == null)	return;
		if(isEconnect()){
			if (jobSumResp != null && jobSumResp.getJobViews().size() > 0) {
				Intent intent = new Intent(JobSearchActivity.this, JobSummaryActivity.class);
				intent.putExtra("STATUS", status);
				intent.putExtra("DATE", date);
				intent.putExtra("SEARCH_DAYS", timeSelect);
				intent.putExtra("SEARCH_PATTERN", searchPattern);
				List<JobModel> jobViews = new ArrayList<JobModel>();
				for (JobModel jobModel : jobSumResp.getJobViews()) {
					// ALL keeps every job. Any other status keeps exact matches only, e.g. five
					// jobs with two in the chosen status gives TOTAL 2.
					if(McEnums.JobStatus.ALL.equals(status))
						jobViews.add(jobModel);
					else if (status.equals(jobModel.getStatus()))
						jobViews.add(jobModel);
				}
				if (jobViews.size() > 0) {
					intent.putExtra("TOTAL", jobViews.size());
					// The filtered list goes through the application object via setMyData, not as
					// an intent extra. FROM_SEARCH marks where the summary was opened from.
					this.getApp().setMyData(jobViews);
					intent.putExtra("FROM_SEARCH",true);
					startActivityForResult(intent, REQ_CODE_SEARCH_ITEMS);
				} else {
					toast(R.string.no_job_found);
				}
			}
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Changes have been made to the JobList
		if (resultCode == RESULT_OK && requestCode == REQ_CODE_SEARCH_ITEMS  && data.getBooleanExtra("change", false)) {
			if(task == null || !AsyncTask.Status.RUNNING.equals(task.getStatus()))
			{
				task = new GetSummaryLoader(this);
				task.exec();
			}
		}
		if(resultCode == RESULT_OK && requestCode == QR_CODE){
			// A value the location parser accepts is reduced to its room. Any other non-empty text
			// is searched as it is, and an empty result is ignored.
			QRCodeParserFactory.LocationQRCodeParser location = new QRCodeParserFactory.LocationQRCodeParser();
			String result = data.getStringExtra("result");
			if(location.isCorrectFormat(JobSearchActivity.this , result)){
				searchItemEt.setText(location.room);
				searchJob();
			}else if(!TextUtils.isEmpty(result)){
				searchItemEt.setText(result);
				searchJob();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always returns RESULT_OK to the caller before the normal key handling runs.
			setResult(RESULT_OK, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// Starts a new search unless one is already running
	private void searchJob() {
		searchItemEt.getText().toString();
		if(!getString(McEnums.FilterType.ROOMNO.getDispStr()).equals(currFilterType)
				&& !getString(McEnums.FilterType.GUESTNAME.getDispStr()).equals(currFilterType)
				&& !getString(McEnums.FilterType.ASSIGNEDBY.getDispStr()).equals(currFilterType)
				&& !getString(McEnums.FilterType.ASSIGNEDTO.getDispStr()).equals(currFilterType)) {
			getString(McEnums.FilterType.LOCATION.getDispStr()).equals(currFilterType);
		}
		// A pending or finished task does not block a new one. Only a RUNNING task does, so rapid
		// taps while loading start nothing new.
		if(task == null || !AsyncTask.Status.RUNNING.equals(task.getStatus()))
		{
			task = new GetSummaryLoader(getCurrentContext());
			task.exec();
		}
	}

	// Starts a new search for the given page unless one is already running
	private void searchJob(int pageIndex) {
		searchItemEt.getText().toString();
		if(!getString(McEnums.FilterType.ROOMNO.getDispStr()).equals(currFilterType)
				&& !getString(McEnums.FilterType.GUESTNAME.getDispStr()).equals(currFilterType)
				&& !getString(McEnums.FilterType.ASSIGNEDBY.getDispStr()).equals(currFilterType)
				&& !getString(McEnums.FilterType.ASSIGNEDTO.getDispStr()).equals(currFilterType)
				&& !getString(McEnums.FilterType.ASSIGNEDTODEPT.getDispStr()).equals(currFilterType)
				&& !getString(McEnums.FilterType.ASSIGNEDBYDEPT.getDispStr()).equals(currFilterType)) {
			getString(McEnums.FilterType.LOCATION.getDispStr()).equals(currFilterType);
		}
		if(task == null || !AsyncTask.Status.RUNNING.equals(task.getStatus()))
		{
			task = new GetSummaryLoader(getCurrentContext(), pageIndex);
			task.exec();
		}
	}
	
	@Override
	public boolean isHomeActivity() {
		return false;
	}
	@Override
	public boolean isLoginActivity()
	{
		return true;
	}
	/**
	 * Shows each status as its localized name with the count in brackets, e.g. "(12)".
	 */
	private class JobStatusListAdapter extends RoundCornerListAdapter<StatusModel>{

		public JobStatusListAdapter(Context context, List<StatusModel> list,
				int listResourceId) {
			super(context, list, listResourceId);
		}

		@Override
		public void onBindView(View view, Context context,
				int position, StatusModel item) {

			TextView tvStatus = (TextView) view.findViewById(R.id.jobstatus);
			TextView tvCount = (TextView) view.findViewById(R.id.jobstatusCount);
			
			// A row with no status keeps the label it already had, while its count is still
			// updated.
			if(item.getStatus()!=null)
				tvStatus.setText(item.getStatus().getResourceId());
			tvCount.setText(new StringBuffer().append("(").append(item.getCount())
					.append(")").toString());
			
		}
		
	}
	
	/**
	 * Runs a single search with a progress indicator. Its results go into the activity's shared
	 * fields, not into a return value.
	 */
	private class GetSummaryLoader extends McProgressAsyncTask {
		private int intPageIndex = 0;

		public GetSummaryLoader(Context context) {
			super(context);
			// The date is read from the field when the task is built. An empty field leaves the
			// earlier date in place.
			if(!McUtils.isNullOrEmpty(dateEt.getText().toString())){
				date = DateTimeHelper.parseDateStr(dateEt.getText().toString(),
						"yyyy-MM-dd", new Date());
			}
		}
		

		public GetSummaryLoader(Context context,int intPageIndex) {
			super(context);
			this.intPageIndex = intPageIndex;
			if(!McUtils.isNullOrEmpty(dateEt.getText().toString())){
				date = DateTimeHelper.parseDateStr(dateEt.getText().toString(),
						"yyyy-MM-dd", new Date());
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Counts are set to zero before the request, so old numbers are not shown while the
			// search runs.
			for(StatusModel model : statusModels)
				model.setCount(0);
			adapter.notifyDataSetChanged();
		}
		@Override
		public void doInBackground() {
			String searchItem = searchItemEt.getText().toString();
			
			// Slot order is room 0, guest 1, assigned by 2, assigned to 3, location 4, job number
			// 5, equipment 6, by-department 7, to-department 8. Only the selected filter's slot
			// gets the text, and the rest stay null.
			searchPattern = new String[9];
			
			if(getString(McEnums.FilterType.ROOMNO.getDispStr()).equals(currFilterType))
				searchPattern[0] = searchItem;

			else if(getString(McEnums.FilterType.GUESTNAME.getDispStr()).equals(currFilterType))
				searchPattern[1] = searchItem;
				
			else if(getString(McEnums.FilterType.ASSIGNEDBY.getDispStr()).equals(currFilterType))
				searchPattern[2] = searchItem;
			
			else if(getString(McEnums.FilterType.ASSIGNEDTO.getDispStr()).equals(currFilterType))
				searchPattern[3] = searchItem;
						
			else if(getString(McEnums.FilterType.LOCATION.getDispStr()).equals(currFilterType))
				searchPattern[4] = searchItem;
			
			else if(getString(McEnums.FilterType.JOBNO.getDispStr()).equals(currFilterType))
				searchPattern[5] = searchItem;
			
			else if(getString(McEnums.FilterType.EQUIPMENTNO.getDispStr()).equals(currFilterType))
				searchPattern[6] = searchItem;
			else if(getString(McEnums.FilterType.ASSIGNEDBYDEPT.getDispStr()).equals(currFilterType))
				searchPattern[7] = searchItem;
			else if(getString(McEnums.FilterType.ASSIGNEDTODEPT.getDispStr()).equals(currFilterType))
				searchPattern[8] = searchItem;
			
			if(isEconnect()){
				// Page 0 is sent, and the day range goes as a string. Slot 8 is passed before slot
				// 7 to match the parameter order of searchJobs.
				jobSumResp = ECService.getInstance().searchJobs(getCurrentContext(), 0,
						searchPattern[0],searchPattern[1],searchPattern[2],searchPattern[3],searchPattern[4],searchPattern[5],date,searchPattern[6], true, timeSelect + "",searchPattern[8],searchPattern[7]);
			}
		}
		
		@Override
		public void onPostExecute() {
			// A null response keeps the previous rows, which show the zero counts set in
			// onPreExecute.
			if (jobSumResp != null) {
				statusModels.clear();
				statusModels.addAll(jobSumResp.getStatusModels());
			}
			adapter.notifyDataSetChanged();
			// The keyboard is hidden once results are shown.
			hideSoftInput(searchItemEt);
		}
	}
}
