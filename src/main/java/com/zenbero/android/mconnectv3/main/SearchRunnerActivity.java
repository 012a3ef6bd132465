/*
 * Lets the user pick runners from a search list and returns them to the caller under KEY_RESULT.
 * onCreate fills the list from a FindRunnerResponse passed in the intent, while a DepartmentLoader
 * fetches departments in the background and fills a spinner whose first entry is "all". Pressing
 * enter in the term field, or picking a department, starts a RunnerLoader. It clears the list and
 * the checked runners, then adds what the service returns, and no second search starts while one
 * is running. In single-choice mode a row tap returns that runner at once; otherwise checked
 * runners collect in the adapter's map and the add button returns them.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.ui.McBackgroundAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.RoundCornerListAdapter;
import com.zenbero.android.mconnectv3.dao.entity.Department;
import com.zenbero.android.mconnectv3.dao.entity.Runner;
import com.zenbero.android.mconnectv3.ws.cconnect.AdhocService;
import com.zenbero.android.mconnectv3.ws.cconnect.CoreService;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.FindRunnerResponse;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchRunnerActivity extends BaseActivity {

    /**
     * Extra key under which createResultIntent stores the chosen runners for the caller.
     */
    public static final String KEY_RESULT = "KEY_RESULT";
    public static final String KEY_DEP_ID = "KEY_DEP_ID";
    public static final String KEY_TERM = "KEY_TERM";
    public static final String KEY_RUNNER = "KEY_RUNNER";

    private HomeTopBar homeTopBar;
    private TextView tvAdd;
    private ListView lvMain;
    private RunnerListAdapter runnerAdapter;
    private EditText etTerm;
    /**
     * Term passed in the intent; department-spinner searches use this value, not the current text
     * of etTerm.
     */
    private String term;
    private FindRunnerResponse response;
    private List<Runner> runnerList;
    private Spinner departmentSp;
    private DepartmentLoader departmentLoader;
    /**
     * Departments behind the spinner entries after "all"; spinner position p maps to index p - 1
     * here.
     */
    private List<Department> currDepartments;
    /**
     * Null stands for "all", and searches then send a null department id.
     */
    protected Department currDepartment;
    /**
     * Last search started; its status is checked so that only one search runs at a time.
     */
    protected RunnerLoader runnerTask;
    /**
     * Read from the "isSingleChoice" extra and false when absent.
     */
    private boolean isSingleChoice;
    /**
     * True while onCreate runs and again from filling the department spinner until its first
     * selection; spinner selections seen during that time start no search.
     */
    private boolean firstLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_runner);

        firstLoading = true;

        isSingleChoice = getIntent().getBooleanExtra("isSingleChoice", false);

        departmentSp = (Spinner) findViewById(R.id.sp_department);
        // Starts the department fetch unless a loader is already running.
        if (departmentLoader == null || !AsyncTask.Status.RUNNING.equals(departmentLoader.getStatus())) {
            departmentLoader = new DepartmentLoader(getCurrentContext());
            departmentLoader.exec();
        }

        etTerm = (EditText) findViewById(R.id.et_term);
        etTerm.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of enter or d-pad center searches; returning true consumes it
                // so the key is not handled further.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                        || (keyCode == KeyEvent.KEYCODE_ENTER))) {
                    String searchTerm = etTerm.getText().toString().trim();
                    Long deptId;
                    if (currDepartment == null) deptId = null;
                    else deptId = currDepartment.getDepartmentId();
                    // A search requested while another is running is dropped, not queued.
                    if (runnerTask == null || !AsyncTask.Status.RUNNING.equals(runnerTask.getStatus())) {
                        runnerTask = new RunnerLoader(getCurrentContext(), searchTerm, deptId);
                        runnerTask.exec();
                    }
                    return true;
                }
                return false;
            }
        });

        runnerList = new ArrayList<Runner>();
        runnerAdapter = new RunnerListAdapter(this, runnerList, R.layout.runner_search_list_item);

        // The intent must carry extras; KEY_RUNNER may be absent, in which case addRunners adds
        // nothing.
        Bundle extra = getIntent().getExtras();
        term = extra.getString(KEY_TERM);
        response = (FindRunnerResponse) extra.getSerializable(KEY_RUNNER);
        runnerList.clear();
        runnerAdapter.notifyDataSetChanged();
        addRunners(response);

        lvMain = (ListView) findViewById(R.id.lv_runners);
        lvMain.setAdapter(runnerAdapter);
        lvMain.setEmptyView(findViewById(R.id.tvrs_empty));

        if (term != null) {
            etTerm.setText(term);
        }

        homeTopBar = (HomeTopBar) findViewById(R.id.top_bar);
        homeTopBar.getTitleTv().setText(getString(R.string.runner_search));

        tvAdd = (TextView) findViewById(R.id.btn_add_msg);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the runners checked in the adapter map, in map order rather than list
                // order, and an empty list if none are checked.
                setResult(RESULT_OK, createResultIntent(new ArrayList<Runner>(runnerAdapter.getRunners().values())));
                finish();
            }
        });

        // The department spinner is filled later, when DepartmentLoader finishes, and that sets
        // firstLoading again.
        firstLoading = false;
        // The bottom bar holding the add button is only shown in multi-choice mode.
        if (isSingleChoice) {
            findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Wraps the runners in a fresh Intent as a single list extra under KEY_RESULT.
     */
    public static Intent createResultIntent(ArrayList<Runner> runners) {
        Intent res = new Intent();
        res.putExtra(KEY_RESULT, runners);
        return res;
    }

    /**
     * Appends to runnerList without clearing it, so callers clear first; a null response adds
     * nothing, and the soft keyboard is hidden in every case.
     */
    public void addRunners(FindRunnerResponse runners) {
        if (runners != null) {
            if (runners.getRunners().size() != 0) {
                for (Runner runner : runners.getRunners()) {
                    runnerList.add(runner);
                }
            }
            runnerAdapter.notifyDataSetChanged();
        }
        hideSoftInput(etTerm);
    }

    /**
     * Keeps the checked runners in a map keyed by runner id, so checks outlive row reuse and a
     * runner id is held at most once.
     */
    public class RunnerListAdapter extends RoundCornerListAdapter<Runner> {

        private Map<Long, Runner> runners;

        public RunnerListAdapter(Context context, List<Runner> t, int resourceId) {
            super(context, t, resourceId);
            runners = new HashMap<Long, Runner>();
        }

        public Map<Long, Runner> getRunners() {
            return runners;
        }

        /**
         * Rows are reused, so every listener and the check state are reset here for the row's
         * current item.
         */
        @Override
        public void onBindView(View view, final Context context, final int position, final Runner item) {

            RunnerTag tag = (RunnerTag) view.getTag();
            tag.tv.setText(item.getFullname());
            tag.tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            // Long names are cut in the middle, with the width capped at 15 ems.
            tag.tv.setMaxEms(15);

            View.OnClickListener tvViewListener = new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // In multi-choice mode a tap on the name returns just that runner; in
                    // single-choice mode the row's own listener does that.
                    if (!isSingleChoice) {
                        selectRunner(item);
                    }
                }

            };

            tag.tv.setOnClickListener(tvViewListener);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSingleChoice) {
                        selectRunner(item);
                    }
                }
            });

            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        runners.put(item.getRunnerId(), item);
                    } else {
                        runners.remove(Long.valueOf(item.getRunnerId()));
                    }
                }
            };

            // The new listener is set before setChecked, so on a reused row the check change
            // updates the map for this item rather than the previous one; setting its own state
            // back leaves the map unchanged.
            tag.cb.setOnCheckedChangeListener(listener);
            tag.cb.setChecked(runners.containsKey(item.getRunnerId()));

            // INVISIBLE keeps the checkbox's space in the row while hiding it.
            if (isSingleChoice) {
                tag.cb.setVisibility(View.INVISIBLE);
                tag.arrow.setVisibility(View.VISIBLE);
            } else {
                tag.cb.setVisibility(View.VISIBLE);
                tag.arrow.setVisibility(View.GONE);
            }
        }

        /**
         * Returns a one-element list and closes the screen.
         */
        private void selectRunner(Runner item) {
            ArrayList<Runner> runners = new ArrayList<Runner>();
            runners.add(item);
            setResult(RESULT_OK, createResultIntent(runners));
            finish();
        }

        /**
         * Caches the row's views in its tag; onBindView casts that tag, so this must run first.
         */
        @Override
        public void beforeBindView(View view, Context context, int position, Runner item) {
            RunnerTag tag = new RunnerTag();
            tag.tv = (TextView) view.findViewById(R.id.tv_runner);
            tag.cb = (CheckBox) view.findViewById(R.id.cb_runner);
            tag.arrow = (ImageView) view.findViewById(R.id.goto_image);
            view.setTag(tag);
        }

        class RunnerTag {
            TextView tv;
            CheckBox cb;
            ImageView arrow;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns RESULT_CANCELED with no runners and consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isHomeActivity() {
        return false;
    }

    @Override
    public boolean isLoginActivity() {
        return true;
    }

    /**
     * Fetches departments from CoreService or ECService, chosen by isCConnect; a null result
     * leaves the spinner unfilled and without a listener.
     */
    class DepartmentLoader extends McBackgroundAsyncTask {
        private List<Department> resp;

        public DepartmentLoader(Context context) {
            super(context);
        }

        @Override
        public void doInBackground() {
            // Cleared while fetching, so a selection during that time resolves to "all".
            currDepartments = null;
            if (isCConnect()) {
                resp = CoreService.getInstance().getDepartments(getCurrentContext());
            } else {
                resp = ECService.getInstance().getDepartmentList(getCurrentContext());
            }
        }

        @Override
        public void onPostExecute() {
            if (resp != null) {
                currDepartments = resp;
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getCurrentContext(), android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // "all" takes position 0 and departments follow in fetched order.
                adapter.add(getString(R.string.all));
                for (Department department : currDepartments) {
                    adapter.add(department.getDepartmentName());
                }
                // setting the adapter selects "all" once, which keeps the runners shown
                firstLoading = true;
                departmentSp.setAdapter(adapter);
                departmentSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // the first entry is "all", so shift to the department index
                        i--;
                        // For example, position 0 gives i = -1 and "all"; position 3 gives
                        // department index 2; any out-of-range index also falls back to "all".
                        if (currDepartments != null && i > -1 && i < currDepartments.size()) {
                            currDepartment = currDepartments.get(i);
                        } else {
                            currDepartment = null;
                        }

                        Long deptId;
                        if (currDepartment == null) deptId = null;
                        else deptId = currDepartment.getDepartmentId();

                        // The selection fired by setAdapter only clears firstLoading. Later picks
                        // search with the intent's term, and while a search is running the pick
                        // updates currDepartment without searching.
                        if (!firstLoading && (runnerTask == null || !AsyncTask.Status.RUNNING.equals(runnerTask.getStatus()))) {
                            runnerTask = new RunnerLoader(getCurrentContext(), SearchRunnerActivity.this.term, deptId);
                            runnerTask.exec();
                        }
                        firstLoading = false;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {}
                });
            }
        }
    }

    /**
     * One search for a term and optional department id, run with a progress indicator; the result
     * is kept in res until onPostExecute.
     */
    class RunnerLoader extends McProgressAsyncTask {

        private String term;
        private FindRunnerResponse res;
        private Long deptId;

        public RunnerLoader(Context context, String term, Long deptId) {
            super(context);
            this.term = term;
            this.deptId = deptId;
        }

        /**
         * Clears the list and all checks before fetching, so earlier checks are lost even if the
         * search returns nothing.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runnerList.clear();
            runnerAdapter.getRunners().clear();
            runnerAdapter.notifyDataSetChanged();
        }

        @Override
        public void doInBackground() {
            // CConnect searches go through AdhocService and the rest through ECService.
            if (isCConnect()) {
                res = AdhocService.getInstanceNonUI().findRunners(SearchRunnerActivity.this, term, deptId, 0, 1000);
            } else {
                res = ECService.getInstance().getAdHocUserList(SearchRunnerActivity.this, term, deptId, null);
            }
        }

        @Override
        public void onPostExecute() {
            // A null result leaves the list empty and skips addRunners, so the keyboard stays as
            // it was.
            if (res != null) {
                addRunners(res);
            }
        }

    }

}
