/*
 * Shows, for one chosen day, how many jobs fall under each job status, and opens the matching job
 * list when a status row is tapped. The date field, the previous/next buttons and the picker all
 * move the shared calendar, rewrite the field and call getJobSummary. That starts a
 * SummaryAsyncTask, which zeroes the counts, fetches from the CConnect or EConnect service and
 * refills the statusModels list the adapter shows. A tap runs FindJobAsyncTask, which fetches jobs
 * and launches JobSummaryActivity for a result; a returned "change" flag triggers a refresh. While
 * the screen is resumed, a handler repeats the summary fetch every minute.
 */
package com.zenbero.android.mconnectv3.main;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.McApplication;
import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.McEnums;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.ui.McDatePickerDialog;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.RoundCornerListAdapter;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.manager.model.JobModel;
import com.zenbero.android.mconnectv3.manager.model.StatusModel;
import com.zenbero.android.mconnectv3.ws.cconnect.GuestRequestService;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetJobSummaryResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.JobViewResponse;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyJobsActivity extends BaseActivity {

    private HomeTopBar topBar;
    private EditText dateEt;
    private Button lastDay, nextDay;
    /**
     * Latest summary response, kept after the summary task ends because FindJobAsyncTask passes it
     * to McUtils.getStatusID to build the EConnect request; null until a summary fetch returns.
     */
    private GetJobSummaryResponse resp;
    private ListView statusLv;
    private JobStatusListAdapter adapter;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced, and notifyDataSetChanged redraws the rows.
     */
    private List<StatusModel> statusModels = new ArrayList<StatusModel>();
    private TextView pending_all;
    protected FindJobAsyncTask findJobTask;
    private SummaryAsyncTask summaryTask;
    /**
     * Request code for JobSummaryActivity; onActivityResult refreshes only for this code.
     */
    private static final int REQ_CODE_SEARCH_ITEMS = 2;
    private McEnums.JobStatus status;
    /**
     * 60000 ms, so the summary refreshes once a minute while polling.
     */
    private final int INTERVAL_MILLIS = 60000;
    private Handler updateHandler;
    private Spinner filterTimeSp;

    private boolean autoAckMyJob;

    /**
     * Self-rescheduling poll: each run requests a summary and then, in finally, posts itself
     * again, so the chain continues even if getJobSummary throws; only stopRepeatingTask ends it.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                getJobSummary();
            } finally {
                updateHandler.postDelayed(mStatusChecker, INTERVAL_MILLIS);
            }
        }
    };

    /**
     * The first poll runs at once on the calling thread instead of being posted, so resuming
     * starts a fetch immediately.
     */
    void startRepeatingTask() {
        mStatusChecker.run();
    }

    /**
     * Only drops the pending post; a summary task already started runs to completion.
     */
    void stopRepeatingTask() {
        updateHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * When true, the time-range spinner is shown and its selected id is sent with EConnect
     * requests.
     */
    private boolean isEngineering = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_jobs);

        // Engineering mode is on only when the stored preference equals exactly 1.
        isEngineering = ( PrefsUtil.getEnableEng(this) == 1 );

        // Created before onResume calls startRepeatingTask, since the poll posts through it; built
        // on the main thread, it runs the poll there.
        updateHandler = new Handler();

        // Only shows a message; the screen is still built and the fetch still starts.
        if (!((McApplication)getApplication()).isLogin()) {
            toast(R.string.already_logout);
        }

        // Spinner positions map to these ids by index in onItemSelected.
        searchTimeIds = getResources().getIntArray(R.array.array_search_date_id);

        autoAckMyJob = PrefsUtil.isAutoAckMyJob(getCurrentContext());

        topBar = (HomeTopBar) findViewById(R.id.top_bar);
        topBar.getTitleTv().setText(R.string.my_job);

        dateEt = (EditText) findViewById(R.id.et_date);
        // The summary task parses this text with the pattern yyyy-MM-dd, so the formatter's output
        // has to follow that pattern for the first fetch to have a date.
        String today = DateTimeHelper.FORMATTER_DATE.format(new Date());
        dateEt.setText(today);
        dateEt.setClickable(true);
        dateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDatePicker();
            }
        });

        lastDay = (Button) findViewById(R.id.pre_day);
        lastDay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Moves the shared calendar back one day; Calendar rolls month and year over, so
                // the first of a month becomes the last day of the previous month.
                dateAndTime.add(Calendar.DAY_OF_YEAR, -1);
                dateEt.setText(DateTimeHelper.formatDateToStr(dateAndTime.getTime(), "yyyy-MM-dd", ""));
                getJobSummary();
            }
        });

        nextDay = (Button) findViewById(R.id.nxt_day);
        nextDay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dateAndTime.add(Calendar.DAY_OF_YEAR, 1);
                dateEt.setText(DateTimeHelper.formatDateToStr(dateAndTime.getTime(), "yyyy-MM-dd", ""));
                getJobSummary();
            }
        });


        statusLv = (ListView) findViewById(R.id.myjob_statusgridview);
        statusLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // The tapped row's status is kept in the field and also handed to the search task.
                status = statusModels.get(index).getStatus();
                int total = statusModels.get(index).getCount();

                Date date = null;

                // An empty field leaves date null, and the search is still started with that null
                // date.
                if (!McUtils.isNullOrEmpty(dateEt.getText().toString())) {
                    date = DateTimeHelper.parseDateStr(dateEt.getText().toString(),
                            "yyyy-MM-dd", null);
                }

                // Taps while an earlier search is still running are ignored, so at most one search
                // runs at a time.
                if (findJobTask == null || !AsyncTask.Status.RUNNING.equals(findJobTask.getStatus())) {
                    findJobTask = new FindJobAsyncTask(getCurrentContext(), status, date, total);
                    findJobTask.exec();
                }
            }
        });
        adapter = new JobStatusListAdapter(this, statusModels, R.layout.jobstatus_list_item);
        statusLv.setAdapter(adapter);

        TextView more = (TextView) findViewById(R.id.my_jobs_searchBtn);
        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getJobSummary();
            }
        });

        llSpinnerTime = (LinearLayout) findViewById(R.id.job_search_ll_spinnertime);

        if(isEngineering){
            llSpinnerTime.setVisibility(View.VISIBLE);
        }

        spSearch = (Spinner) findViewById(R.id.jobSearch_searchType_time_Spinner);
        spSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int p, long arg3) {

                // Positions beyond the id array fall back to 0; choosing a range does not refresh
                // by itself, it only affects the next request.
                timeSelect = searchTimeIds.length > p ? searchTimeIds[p] : 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // First fetch; onResume's poll tries again right after and is skipped if this task is
        // still running.
        getJobSummary();
    }

    @Override
    protected void onResume() {
        // Setting the same adapter again makes the list rebuild its rows when the screen returns.
        if (adapter != null && statusLv != null) {
            statusLv.setAdapter(adapter);
        }
        // Polling runs only while resumed; onPause stops it.
        startRepeatingTask();
        super.onResume();
    }

    @Override
    protected void onPause() {
        stopRepeatingTask();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_OK and finishes, yet the event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only when the job screen reports a change through the "change" boolean extra,
        // which defaults to false.
        if (resultCode == RESULT_OK && requestCode == REQ_CODE_SEARCH_ITEMS) {
            if (data.getBooleanExtra("change", false)) {
                getJobSummary();
            }
        }
    }

    private McDatePickerDialog datePickerDialog;

    /**
     * Returns early while a picker is showing, so repeated taps on the field do not stack dialogs.
     */
    private synchronized void showDatePicker() {
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            return;
        }

        Date date = dateAndTime.getTime();
        DateTimeHelper.getDateByTimeZone(date);

        datePickerDialog = new McDatePickerDialog(this, date);
        datePickerDialog.setPermanentTitle(getString(R.string.set_date));
        datePickerDialog.setOnClickDone(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Copies only year, month and day into the shared calendar, keeping its time of
                // day.
                DatePicker dp = datePickerDialog.getDatePicker();
                dateAndTime.set(Calendar.YEAR, dp.getYear());
                dateAndTime.set(Calendar.MONTH, dp.getMonth());
                dateAndTime.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());

                dateEt.setText(DateTimeHelper.formatDateToStr(dateAndTime.getTime(), "yyyy-MM-dd", ""));

                datePickerDialog.dismiss();
                getJobSummary();

            }
        });
        datePickerDialog.show();
    }

    // -- Begin method to get job list
    private class SummaryAsyncTask extends McProgressAsyncTask {

        /**
         * Parsed once in the constructor, so edits to the field after the task is created do not
         * change its request.
         */
        private Date date;

        public SummaryAsyncTask(Context context) {
            super(context);
            if (!McUtils.isNullOrEmpty(dateEt.getText().toString())) {
                date = DateTimeHelper.parseDateStr(dateEt.getText().toString(), "yyyy-MM-dd", null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Counts are reset to zero before the request so the rows show (0) while loading.
            for (StatusModel s : statusModels) {
                s.setCount(0);
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public void doInBackground() {
            // With no parsed date nothing is requested and resp keeps its previous value; the
            // time-range id is sent as text, for example "0", only in engineering mode.
            if (date != null) {
                if ( isCConnect() ) { // CCONNECT
                    resp = GuestRequestService.getInstance().GetJobSummaryStatusCount(getCurrentContext(), date);
                } else{ // ECONNECT

                    if(isEngineering)
                        resp = ECService.getInstance().getJobSummary(getCurrentContext(), date, timeSelect+"");
                    else
                        resp = ECService.getInstance().getJobSummary(getCurrentContext(), date , "");

                }
            }
        }

        @Override
        public void onPostExecute() {
            if (date != null) {
                // The list is replaced only when the response carries status models; otherwise the
                // zeroed counts from onPreExecute remain.
                if (resp != null && resp.getStatusModels() != null) {
                    statusModels.clear();
                    statusModels.addAll(resp.getStatusModels());
                }
                adapter.notifyDataSetChanged();
            }
        }

    }

    private void getJobSummary() {
        // Skips the call while a summary task is running, so a poll, button or picker trigger
        // arriving mid-fetch is dropped rather than queued.
        if (summaryTask == null || !AsyncTask.Status.RUNNING.equals(summaryTask.getStatus())) {
            summaryTask = new SummaryAsyncTask(getCurrentContext());
            summaryTask.exec();
        }
    }

    // -- End method to get job list

    // -- Begin method to find job list after click on job status
    private class FindJobAsyncTask extends McProgressAsyncTask {

        private McEnums.JobStatus status;
        private JobViewResponse res;
        private Date date;


        public FindJobAsyncTask(Context context, McEnums.JobStatus status, Date date, int totalCount) {
            super(context);
            this.status = status;
            this.date = date;
        }

        @Override
        public void doInBackground() {

            // The CConnect request does not include the tapped status; filtering by status happens
            // only on the EConnect path below.
            if ( isCConnect() ) { // CCONNECT
                res = GuestRequestService.getInstance().findJobView(getCurrentContext(), date, null, null, 0, 2000);
            } else { // ECONNECT

                if(isEngineering)
                {
                    // The status is sent as the id found in the last summary response, so the
                    // lookup depends on resp from an earlier fetch.
                    res = ECService.getInstance().getMyJobsList(getCurrentContext(), date, McUtils.getStatusID(resp, status), timeSelect+"");
                }
                else {
                    res = ECService.getInstance().getMyJobsList(getCurrentContext(), date, McUtils.getStatusID(resp, status), "");
                }
            }

        }

        @Override
        public void onPostExecute() {
            // A missing or empty result shows a message and opens nothing.
            if (res == null || res.getJobViews().size() == 0) {
                toast(getString(R.string.no_job_found));
                return;
            }

            if ( isCConnect() ) { // CCONNECT

                // The CConnect path hands over only the status, date and auto-ack flag; the jobs
                // themselves are not passed along.
                Intent i = new Intent(getCurrentContext(), JobSummaryActivity.class);
                i.putExtra("STATUS", status);
                i.putExtra("DATE", date);
                i.putExtra(McConstants.KEY_AUTO_ACK_JOB, autoAckMyJob);
                startActivityForResult(i, REQ_CODE_SEARCH_ITEMS);

            }
            else if ( isEconnect() ) // ECONNECT
            {

                Intent i = new Intent(getCurrentContext(), JobSummaryActivity.class);
                i.putExtra("STATUS", status);
                i.putExtra("DATE", date);
                i.putExtra("SEARCH_DAYS", timeSelect);

                ArrayList<JobModel> data = new ArrayList<JobModel>();

                // Jobs are filtered on the client: ALL keeps every job, any other status keeps
                // only exact matches, so if 3 of 5 returned jobs match the tapped status, 3 are
                // handed on.
                for(JobModel jbm : res.getJobViews())
                {
                    if(status.equals(McEnums.JobStatus.ALL)) {
                        data.add(jbm);
                        continue;
                    }
                    if(status.equals(jbm.getStatus()))
                        data.add(jbm);
                }

                // Jobs returned but none matching the status still count as nothing found.
                if(data.size()==0){
                    toast(getString(R.string.no_job_found));
                    return;
                }


                i.putExtra(McConstants.KEY_AUTO_ACK_JOB, autoAckMyJob);
                // The filtered list travels through the application object rather than the intent.
                getApp().setMyData(data);
                startActivityForResult(i, REQ_CODE_SEARCH_ITEMS);

            }
        }
    }

    // -- End method to find job after click to job status

    @Override
    public boolean isLoginActivity() {
        return true;
    }

    /**
     * Each row shows the status label from the enum's resource id and the count in parentheses, so
     * a count of 4 reads "(4)".
     */
    private class JobStatusListAdapter extends RoundCornerListAdapter<StatusModel> {

        public JobStatusListAdapter(Context context, List<StatusModel> list, int resId) {
            super(context, list, resId);
        }

        @Override
        public void onBindView(View view, Context context, int index, StatusModel data) {
            TextView statusTv = (TextView) view.findViewById(R.id.jobstatus);
            TextView countTv = (TextView) view.findViewById(R.id.jobstatusCount);
            // With a null status the label view is left as it was.
            if (data.getStatus() != null) {
                statusTv.setText(data.getStatus().getResourceId());
            }
            countTv.setText(new StringBuffer().append("(").append(data.getCount()).append(")").toString());
        }
    }

    @Override
    public boolean isHomeActivity() {
        return false;
    }

    /**
     * Shared calendar, set to now when the activity is created; the day buttons and picker move it
     * and rewrite the date field from it.
     */
    private Calendar dateAndTime = Calendar.getInstance(Locale.US);

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            dateEt.setText(DateTimeHelper.formatDateToStr(dateAndTime.getTime(), "yyyy-MM-dd", ""));

            getJobSummary();
        }
    };

    LinearLayout llSpinnerTime;
    private Spinner spSearch;
    int[] searchTimeIds;
    /**
     * Stays 0 until a spinner choice is made, and that 0 is then sent with engineering-mode
     * requests.
     */
    int timeSelect = 0;
}
