/*
 * Shows a list of jobs for one status and date, kept fresh by a repeating reload while the screen
 * is in the foreground. The first list comes from the app's shared data in onCreate. After that,
 * every reload runs FindJobAsyncTask, which rebuilds jobViewList in place and sets a new
 * JobSummaryRoundAdapter on the ListView. When the list holds cancelled jobs,
 * GetNotificationStatus first copies read flags onto them and then sets the adapter. Back first
 * leaves not-inspected mode and otherwise returns the accumulated "change" flag. Results from the
 * detail screen replace the edited row, and the ack-all button sends every pending, unacknowledged
 * job id in one or two batches.
 */
package com.zenbero.android.mconnectv3.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.McEnums.JobStatus;
import com.zenbero.android.mconnectv3.common.McEnums.StatusColor;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.RoundCornerListAdapter;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.manager.model.JobModel;
import com.zenbero.android.mconnectv3.ws.cconnect.GuestRequestService;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetJobSummaryResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.JobViewResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.SearchMyJobResponse;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetNotificationStatusResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class JobSummaryActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Counted as an engineering job for the inspection label and the not-inspected filter, but
	 * AckAllJobTask acknowledges it with the non-engineering batch, because that check uses
	 * SERVICETYPE_ENGINEERING alone.
	 */
	public static final int SERVICETYPE_INTER_DEPT = 7;
	/**
	 * Membership is tested with Arrays.binarySearch, so this array must stay sorted in ascending
	 * order or lookups can miss.
	 */
	public static final int[] SERVICETYPE_ENGINEERING = new int[] {1, 2, 3, 4, 5}; 
	private HomeTopBar topBar;
	private ListView jobSummaryLv;
	private JobSummaryRoundAdapter adp;
	private List<JobModel> jobViewList = new ArrayList<>();
	private TextView ackBtn;
	/**
	 * Read from the launching intent, then passed to every adapter and on to the detail screen.
	 */
	private boolean autoAck = false;
	private Bundle bundle;
	public static final String STATUS = "STATUS";
	public static final String DATE = "DATE";
	public static final String SEARCH_DAYS = "SEARCH_DAYS";
	public static final String SEARCH_PATTERN = "SEARCH_PATTERN";
	
	
	private LinearLayout llBottom;
	/**
	 * Set to true once any detail result reports a change, and never set back; goBack hands it to
	 * the caller.
	 */
	private boolean change = false;
    JobStatus status;
    Date mDate;
    private boolean isFromSearch = false;
	public boolean isCompleted = false;
	public boolean isDelayed = false;
	public boolean isAll = false;
	/**
	 * Day count from the intent; getInt yields 0 when the extra is absent. Services receive it as
	 * a string.
	 */
	int timeSelect = 0;
	private boolean isEngineering = false;
	/**
	 * Not-inspected mode. While it is true, reloads keep only engineering or inter-department jobs
	 * whose inspected flag is not 1, and the title changes.
	 */
	private boolean isNotInsp = false;
	private GetNotificationStatus notiTask;
	Button btnRightInsp;

	/**
	 * Search fields. They are used only when the array has at least 9 entries.
	 */
	private String[] searchPattern = null;
	private final int INTERVAL_MILLIS = 60000;

	private Handler updateHandler;
	// Reloads the job list and reschedules itself every INTERVAL_MILLIS
	Runnable mStatusChecker = new Runnable() {
		@Override
		public void run() {
			try {
				getJobSummary();
			} finally {
				// The finally block reschedules even when getJobSummary throws, so a single
				// failure does not stop the cycle.
				updateHandler.postDelayed(mStatusChecker, INTERVAL_MILLIS);
			}

		}
	};


	/**
	 * Sets the title and the not-inspected button to match the current mode, then starts an
	 * asynchronous reload. The button appears only for supervisors or managers on completed or
	 * delayed lists, and it stays hidden inside not-inspected mode.
	 */
	private synchronized void getJobSummary(){
		if (isNotInsp) {
			topBar.getTitleTv().setText(R.string.not_insp);
			topBar.showBtnNotInsp(false);//hide
		} else {
			topBar.getTitleTv().setText(R.string.job_summary);
			boolean isSupervisor = SessionContext.getInstance().isSupervisorOrManager();
			if((isCompleted || isDelayed) && isSupervisor) {
				topBar.showBtnNotInsp(true);
			}
			else{
				topBar.showBtnNotInsp(false);//hide
			}
		}
		new FindJobAsyncTask(this, status, mDate).execute();
	}

	/**
	 * Each call runs once now and queues a new chain of delayed runs, so every call must be paired
	 * with stopRepeatingTask to avoid parallel chains.
	 */
	void startRepeatingTask() {
		// Run it first
		mStatusChecker.run();
	}

	void stopRepeatingTask() {
		// Removes only runs that are still queued. A FindJobAsyncTask that has already started
		// still completes and updates the list.
		updateHandler.removeCallbacks(mStatusChecker);
	}



	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_summary);
		updateHandler = new Handler();
		// Engineering mode is on only when the preference equals 1. It decides whether the day
		// count is sent with reloads.
		isEngineering = PrefsUtil.getEnableEng(this) ==1;
		bundle = getIntent().getExtras();
		// The launching intent must carry extras, because getExtras returns null when there are
		// none.
		autoAck = bundle.getBoolean(McConstants.KEY_AUTO_ACK_JOB, false);
		isFromSearch = bundle.getBoolean("FROM_SEARCH");
		status = (JobStatus)bundle.getSerializable(STATUS);
		mDate = (Date)bundle.getSerializable(DATE);
		timeSelect = bundle.getInt(SEARCH_DAYS);
		searchPattern = bundle.getStringArray(SEARCH_PATTERN);
		 
		if(status != null && status.equals(JobStatus.COMPLETED))
			isCompleted = true;

		if(status != null && status.equals(JobStatus.DELAYED))
			isDelayed = true;
		
		if(status != null && status.equals(JobStatus.ALL))
			isAll = true;

		topBar = (HomeTopBar) findViewById(R.id.top_bar);
		jobSummaryLv = (ListView) findViewById(R.id.job_summ_statusgridview);
		ackBtn = (TextView) findViewById(R.id.btn_ack_all);
		ackBtn.setOnClickListener(this);
		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		// The list handed over through app data is shown at once. onResume then triggers an
		// immediate reload that replaces it.
		jobViewList = (ArrayList<JobModel>)getApp().getMyData();
		if(jobViewList == null){
			jobViewList = new ArrayList<JobModel>();
		}
		
		// Cancelled jobs need their read flags before display, so in that case
		// GetNotificationStatus.onPostExecute builds the adapter instead of this method.
		boolean hasCancelledJob = false;
		for (JobModel jobModel : jobViewList) {
			if(jobModel.getStatus() == JobStatus.CANCELLED){
				hasCancelledJob = true;
				break;
			}
		}
		
		if(hasCancelledJob) {

			if (notiTask == null || !AsyncTask.Status.RUNNING.equals(notiTask.getStatus())) {
				notiTask = new GetNotificationStatus(getCurrentContext(), this, jobViewList, autoAck);
				notiTask.exec();
			}
		}
		else{
			adp = new JobSummaryRoundAdapter(this, jobViewList, autoAck, isCompleted, isDelayed);
			jobSummaryLv.setAdapter(adp);
		}



		// The top-bar button switches into not-inspected mode and reloads. Back leaves the mode
		// again.
		Button rightInspButton = topBar.getbtnRightInsp();
		if(rightInspButton!=null){
			rightInspButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isNotInsp = true;
					getJobSummary();
				}
			});
		}
		setBottomVisibility();
	}



	@Override
	protected void onResume() {


		// Starts an immediate reload followed by one every 60 seconds.
		startRepeatingTask();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stops the cycle so no reloads run while the screen is not in the foreground.
		stopRepeatingTask();

		super.onPause();
	}

	/**
	 * Shows the ack-all bar when at least one job is PENDING and not acknowledged, with a null
	 * flag counting as not acknowledged. For example, two pending jobs with flags true and null
	 * make the bar visible. It reflects jobViewList at the moment of the call.
	 */
	private void setBottomVisibility() {
		boolean visible = false;
		
		if(jobViewList!=null && jobViewList.size() > 0){
			for (JobModel job: jobViewList) {
				 if(job.getStatus() == JobStatus.PENDING && (job.getIsAcked() == null || !job.getIsAcked())){
					visible = true;
					break;
				}
			}
		}
		
		
		if(visible)
			llBottom.setVisibility(View.VISIBLE);
		else
			llBottom.setVisibility(View.GONE);
	}



	@Override
	public void onBackPressed() {
		// Back leaves not-inspected mode and reloads the full list instead of closing the screen.
		if(isNotInsp){
			isNotInsp = false;
			getJobSummary();//show all
		}
		else
			super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key here. Returning true after goBack consumes the event, so the result
		// set there is the one delivered.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isNotInsp){
				isNotInsp = false;
				getJobSummary();//show all
				return false;
			}
			else {
				goBack();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns RESULT_OK with the accumulated change flag and closes the screen.
	 */
	private void goBack(){
		final Intent intent = new Intent();
		intent.putExtra("change", change);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Replaces the edited job at its old position. If its status has changed and the list is
		// not ALL, the job is only removed. For example, a PENDING list whose job comes back
		// COMPLETED loses that row. The loop breaks right after removing, so the list is never
		// modified while the iteration continues.
		if(resultCode==RESULT_OK && requestCode==JobSummaryRoundAdapter.RC_DETAIL) {
			JobModel job = (JobModel)data.getSerializableExtra("job");
			change = change || data.getBooleanExtra("change", false);
			//need to change status in the list item
			int idx = -1;
			for (JobModel m : jobViewList) {
				idx++;
				if (m.getJobId()==job.getJobId()) {
					jobViewList.remove(idx);
					if (m.getStatus()==job.getStatus() || isAll) {
						jobViewList.add(idx, job);                			
					}
					break;
				}
			}
			setBottomVisibility();	
			adp.notifyDataSetChanged();
		}

		
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Asks for confirmation. Yes starts AckAllJobTask, and No just closes the dialog.
		case R.id.btn_ack_all:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.confirm)+"?");
			
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					new AckAllJobTask(JobSummaryActivity.this).exec();
				}
			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			});
			builder.create().show();				
			
			break;
		}
	}
	
	
	/**
	 * Binds one job per row. newView creates a Tag holding the row's text views, and onBindView
	 * reuses that Tag to fill them for each position.
	 */
	public static class JobSummaryRoundAdapter extends RoundCornerListAdapter<JobModel> {
		class Tag {
			TextView jobNumStatus;
			TextView deadLine;
			TextView serviceItemQty;
			TextView jobIdTv;
			TextView tvInsp;
		}
		private boolean autoAck;
		/**
		 * Request code for detail screens opened from a row. onActivityResult matches on it.
		 */
		public static final int RC_DETAIL = 10001;
		private Activity activity;
		private boolean isCompleted = false;
		private boolean isDelayed = false;

		public JobSummaryRoundAdapter(Activity activity, List<JobModel> listData, boolean autoAck, boolean isCompleted, boolean isDelayed) {
			super(activity, listData, R.layout.job_summary_list_item);
			this.activity = activity;
			this.autoAck = autoAck;
			this.isCompleted = isCompleted;
			this.isDelayed = isDelayed;
		}

		@Override
		public void onBindView(View view, Context context, int position, JobModel model) {
			final Tag tag = (Tag) view.getTag();
			
			final JobModel m = getItem(position);
			StatusColor color = StatusColor.BLACK;
			// Looks up the status colour by status id and falls back to black when there is no map
			// or no entry.
			if(SessionContext.getInstance().getStatusColorMap() != null){
				for (Integer statusId : SessionContext.getInstance().getStatusColorMap().keySet()) {
					 if(statusId == m.getStatus().getStatusId()){
						 color = SessionContext.getInstance().getStatusColorMap().get(statusId);
						 break;
					 }
				}
			}
			String statusName;
			if(m.getStatus() != null)
				statusName = m.getJobNum()+"("+context.getString(m.getStatus().getResourceId())+")";
			else
				statusName = m.getJobNum()+"()";
			
			String ackStatus = "";
			if(m.getIsAcked() != null && m.getIsAcked())
				ackStatus = "("+context.getString(R.string.ack)+")";
			else
				ackStatus = "("+context.getString(R.string.not_ack)+")";
			
			if(m.getIsRead() != null && m.getIsRead())
				ackStatus += "("+context.getString(R.string.read)+")";
			
			if(m.getEscalatedLevel() > 0)
				ackStatus += "(ESC)";
			
			//this is part of CCJob
			if(m.getCcjob() > 0)
				ackStatus += "(CC)";
			
			// job number and status are colored, the ack flags after them are bold
			int statusLength = statusName.length();
			statusName += ackStatus;
			
			// For example, job number "J1" with status text "Pending" gives "J1(Pending)". Its 11
			// characters take the colour span, and any appended "(...)" flags run from index 11 to
			// the end in bold.
			Spannable statusSpan = new SpannableString(statusName);        
			statusSpan.setSpan(new ForegroundColorSpan(color.getColor()), 0, statusLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			statusSpan.setSpan(new StyleSpan(Typeface.BOLD), statusLength, statusName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
			tag.jobNumStatus.setText(statusSpan, TextView.BufferType.SPANNABLE);
			
			// Builds "<date label>: <date>\t\t<deadline label>: <deadline>". A null date or
			// deadline leaves its value empty but keeps the label.
			String dateTitle = context.getString(R.string.date)+": ";
			String date = "";
			if(m.getDate() != null)
				date = McUtils.formatShortDate(m.getDate());
			date = dateTitle + date;
			date += "\t\t"+context.getString(R.string.deadline)+": ";
			
			if(m.getDeadline() != null)
				date += McUtils.formatShortDateTime(m.getDeadline());
			tag.deadLine.setText(date);
			
			
			String serviceItemName = "";
			// Outside engineering mode the row shows the service item and quantity, for example
			// room "101", item "Towel", quantity 2 gives "101 (Towel * 2)". In engineering mode it
			// shows the equipment name and puts the site label before the room instead.
			if(PrefsUtil.getEnableEng(context) == 0) {
				serviceItemName  = "("+m.getServiceItemName()+" * "+m.getQuantity()+")";
				if(m.getRoomNum()!=null && !"".equalsIgnoreCase(m.getRoomNum()))
					serviceItemName = m.getRoomNum()+" "+serviceItemName;
			}
			else {
				serviceItemName  = "("+m.getEquipmentName()+" * "+m.getQuantity()+")";
				if(m.getRoomNum()!=null && !"".equalsIgnoreCase(m.getRoomNum()))
					serviceItemName = context.getString(R.string.title_site) + " / "+m.getRoomNum()+" "+serviceItemName;
			}

			tag.serviceItemQty.setPadding(5, 10, 5, 10);
			tag.serviceItemQty.setText(serviceItemName);

			
			tag.jobIdTv = new TextView(context);

            // The inspection label appears only on completed or delayed lists for engineering or
            // inter-department jobs. An inspected flag of 1 shows it in black, and any other value
            // shows the not-inspected text in the button colour.
            if ((isCompleted || isDelayed) && (Arrays.binarySearch(SERVICETYPE_ENGINEERING, m.getServiceTypeID()) >= 0 || m.getServiceTypeID() == SERVICETYPE_INTER_DEPT)) {

                tag.tvInsp.setVisibility(View.VISIBLE);
                if (m.getIsInspected() == 1) {
                    tag.tvInsp.setText(activity.getResources().getString(R.string.inspected));
                    tag.tvInsp.setTextColor(activity.getResources().getColor(android.R.color.black));
                } else {
                    tag.tvInsp.setText(activity.getResources().getString(R.string.not_insp));
                    tag.tvInsp.setTextColor(activity.getResources().getColor(R.color.button_insp));
                }
            } else {
                tag.tvInsp.setVisibility(View.GONE);
            }



            // Opens the detail screen for a result with RC_DETAIL. Unless the host is
            // GuestHistoryActivity, the host is cast to JobSummaryActivity to forward FROM_SEARCH,
            // so the adapter must run in one of these two.
            view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent it = JobDetailActivity.createIntent(activity, m);
					it.putExtra(McConstants.KEY_AUTO_ACK_JOB, autoAck);
					if(!activity.getClass().getSimpleName().equals("GuestHistoryActivity"))
						it.putExtra("FROM_SEARCH", ((JobSummaryActivity)activity).isFromSearch);
					activity.startActivityForResult(it, RC_DETAIL);
				}
			});
		}

		@Override
		public View newView(Context context, int position, ViewGroup parent) {			
			// Looks up the row's views once and stores them in a Tag on the view, so later binds
			// skip findViewById.
			View view = super.newView(context, position, parent);
		
			final Tag tag = new Tag();
			tag.jobNumStatus = (TextView) view.findViewById(R.id.jobnumsdatus);
			tag.deadLine = (TextView) view.findViewById(R.id.deadline);
			tag.serviceItemQty = (TextView) view.findViewById(R.id.serviceItemqty);
			tag.tvInsp = (TextView) view.findViewById(R.id.tv_insp);
			view.setTag(tag);
			return view;
		}

	}

	
	/**
	 * Loads jobs in the background from one of three sources, chosen in this order: a stored
	 * search, the guest-request service, or a job summary followed by the matching job list. It
	 * then filters them on the main thread.
	 */
	private class FindJobAsyncTask extends McProgressAsyncTask {
		private JobStatus status;
		private Date date;
		private JobViewResponse res;
		private SearchMyJobResponse searchRes;
		
		public FindJobAsyncTask(Context context, JobStatus status, Date mDate) {
			super(context);
			this.status = status;
			this.date = mDate;
		}

		@Override
		public void doInBackground() {
			if(isFromSearch){
				// Fewer than 9 search entries leave searchRes null, which later yields an empty
				// list and the no-job toast. Entries 8 and 7 are passed in that order as the last
				// two arguments.
				if(searchPattern != null && searchPattern.length >= 9)
					searchRes = ECService.getInstance().searchJobs(getCurrentContext(), 0, searchPattern[0], searchPattern[1], searchPattern[2], 
						searchPattern[3], searchPattern[4], searchPattern[5], date, searchPattern[6], true, timeSelect+"", searchPattern[8], searchPattern[7]);
			}
			else if(isCConnect()) {
				res = GuestRequestService.getInstance().findJobView(getCurrentContext(), date, null, null, 0, 2000);
			}
			else{
				// The summary response is used to turn this.status into the status id for the list
				// request. Engineering mode also sends the day count, and other modes send an
				// empty string.
				GetJobSummaryResponse summaryResponse;
				if(isEngineering){
					summaryResponse = ECService.getInstance().getJobSummary(getCurrentContext(), date,timeSelect+"");
					res = ECService.getInstance().getMyJobsList(getCurrentContext(), date, McUtils.getStatusID(summaryResponse, this.status), timeSelect+"");
				}
				else{
					summaryResponse = ECService.getInstance().getJobSummary(getCurrentContext(), date, "");
					res = ECService.getInstance().getMyJobsList(getCurrentContext(), date, McUtils.getStatusID(summaryResponse, this.status), "");
				}
			}
		}

		@Override
		public void onPostExecute() {
			// Clears and refills the same list object the activity holds. A job is kept when the
			// status is ALL or equal to its own. In not-inspected mode it must also be an
			// engineering or inter-department job whose inspected flag is not 1. For example, a
			// type 3 job with flag 0 is kept, and a type 6 job is dropped.
			jobViewList.clear();
			if(isFromSearch){
				if(searchRes != null){
					for (JobModel  job: searchRes.getJobViews()) {
						boolean matched = JobStatus.ALL.equals(status) || job.getStatus().equals(status);
						
						if(matched){
							boolean isEngineeringJob = (Arrays.binarySearch(SERVICETYPE_ENGINEERING, job.getServiceTypeID()) >= 0 || job.getServiceTypeID() == SERVICETYPE_INTER_DEPT);
							if(isNotInsp) {
								if (isEngineeringJob && job.getIsInspected() != 1) {
									jobViewList.add(job);
								}
							}
							else{
								jobViewList.add(job);
							}
						}
					}
				}
			}else {
				if (res != null) {
					for (JobModel job : res.getJobViews()) {
						boolean matched = JobStatus.ALL.equals(status) || job.getStatus().equals(status);
	
						if (matched) {
							boolean isEngineeringJob = (Arrays.binarySearch(SERVICETYPE_ENGINEERING, job.getServiceTypeID()) >= 0 || job.getServiceTypeID() == SERVICETYPE_INTER_DEPT);
							if(isNotInsp) {
								if (isEngineeringJob && job.getIsInspected() != 1) {
									jobViewList.add(job);
								}
							}
							else{
								jobViewList.add(job);
							}
						}
					}
				}
			}
			// An empty result removes the adapter so no stale rows stay on screen.
			if(jobViewList == null || jobViewList.size() == 0){
				toast(getString(R.string.no_job_found));
				jobSummaryLv.setAdapter(null);
			}else{
				
				// A new adapter is built on each reload rather than notifying the old one.
				adp = new JobSummaryRoundAdapter(JobSummaryActivity.this, jobViewList, autoAck, isCompleted, isDelayed);
				jobSummaryLv.setAdapter(adp);
				
				// the reloaded jobs come without the read flags of cancelled jobs: fetch them again
				for (JobModel job : jobViewList) {
					if (job.getStatus() == JobStatus.CANCELLED) {
						new GetNotificationStatus(getCurrentContext(), JobSummaryActivity.this, jobViewList, autoAck).exec();
						break;
					}
				}
			}
			
			
		}
	}
	
	
	/**
	 * Marks every job with notification type 1 and sends the whole list. On return code 0, it
	 * copies read flags onto cancelled jobs that match by job number, then sets a new adapter. Any
	 * error leaves the flags unchanged, but the list is still shown.
	 */
	private class GetNotificationStatus extends McProgressAsyncTask{
        private Context context;
        private List<JobModel> jobList;
        JobModel m;
        private int returnCode = -1;
        private Activity activity;

        private boolean autoAck;

		public GetNotificationStatus(Context context, Activity hostActivity, List<JobModel> jobList, boolean autoAck) {
			super(context);
			
            this.context = context;
            this.jobList = jobList;
            this.autoAck = autoAck;
            this.activity = hostActivity;
		}

		@Override
		public void doInBackground() {
			try {
                for (JobModel job : jobList) {
                    // The type is set on every job in the list, not only on cancelled ones, before
                    // the request is sent.
                    job.setNotificationType(1);
                }


                GetNotificationStatusResponse response = getNotificationStatus(context, jobList);
                if (response != null) {
                    returnCode = response.getReturnCode();
                    if (returnCode == 0) {
                        List<JobModel> returnedJobs = response.getList();
                        if (returnedJobs != null && returnedJobs.size() > 0) {
                            for (JobModel model : returnedJobs) {
                                for (JobModel job : jobList) {
                                    if (job.getStatus() == JobStatus.CANCELLED && job.getJobNum().equals(model.getJobNum())) {
                                        job.setIsRead(model.getIsRead());
                                    }
                                }

                            }
                        }
                    }
                }
            } catch (Throwable e) {
            }

		}

		@Override
		public void onPostExecute() {
			
			// Uses the activity's current completed and delayed flags, so the rows match those
			// from FindJobAsyncTask.
			adp = new JobSummaryRoundAdapter(this.activity, jobList, this.autoAck, isCompleted, isDelayed);
            jobSummaryLv.setAdapter(adp);
			
		}
		
	
		
		/**
		 * Returns null when the service call throws. The caller treats null as "no update".
		 */
		private GetNotificationStatusResponse getNotificationStatus(Context ctx, List<JobModel> jlist) {
			GetNotificationStatusResponse res = null;
	        try{
	            res = ECService.getInstance().getNotificationStatus(ctx, jlist);
	        } catch (Throwable e) {
	        }
	        
	        return res;
		}

	}
	
	/**
	 * Collects the ids of pending, unacknowledged jobs into pipe-separated strings, with
	 * engineering jobs in a separate batch. For example, non-engineering ids 5 and 9 give "5|9",
	 * and a type 3 job with id 7 gives "7".
	 */
	class AckAllJobTask extends McProgressAsyncTask{
		private Boolean result;

		public AckAllJobTask(Context context) {
			super(context);
		}

		@Override
		public void doInBackground() {
			
			StringBuffer buffer = new StringBuffer();
			StringBuffer engineeringBuffer = new StringBuffer();
			if(jobViewList != null) {
				for (JobModel job : jobViewList) {
					if(job.getStatus() == JobStatus.PENDING && (job.getIsAcked() == null || !job.getIsAcked())){
						boolean isEngineeringJob = Arrays.binarySearch(SERVICETYPE_ENGINEERING, job.getServiceTypeID()) >= 0;
						if(isEngineeringJob){
							if(engineeringBuffer.length() == 0)
								engineeringBuffer.append(job.getJobId());
							else
								engineeringBuffer.append("|").append(job.getJobId());
						}
						else {
							if (buffer.length() == 0)
								buffer.append(job.getJobId());
							else
								buffer.append("|").append(job.getJobId());
						}
					}
				}
			}

			// When both id lists are non-empty, both calls run and a failed first call stays the
			// result.
			if(buffer.length() > 0)
				result = ECService.getInstance().ackJob(getCurrentContext(), buffer.toString());

			if(engineeringBuffer.length() > 0) {
				Boolean engineering = ECService.getInstance().ackEngineeringJobs(getCurrentContext(), engineeringBuffer.toString());
				// With no non-engineering batch, result is still null, so the engineering outcome
				// becomes the result.
				if (result == null || result) result = engineering;
			}
		}

		@Override
		public void onPostExecute() {
			// A null result also counts as failure, which happens when no job qualified. On
			// success the screen closes without setting a result.
			if(result == null || !result){
				toast(R.string.fail_to_acknowledge_job);
			}else {
				toast(R.string.acknowledge_job_successfully);
				JobSummaryActivity.this.finish();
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
