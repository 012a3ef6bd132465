/*
 * Lets the user pick one runner group from a list and returns it to the caller under KEY_RESULT.
 * onCreate reads a FindRunnerGroupResponse and a term from the intent extras and fills the list
 * through a McLongUIOperationAyncTask. Pressing enter in the term field starts a GroupLoader,
 * which queries AdhocService or ECService and replaces the list with its result. Tapping a row
 * returns that group and closes the screen; back returns RESULT_CANCELED.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.ui.McLongUIOperationAyncTask;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.RoundCornerListAdapter;
import com.zenbero.android.mconnectv3.ws.cconnect.AdhocService;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.FindRunnerGroupResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.Group;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import java.util.ArrayList;
import java.util.List;

public class SearchRunnerGroupActivity extends BaseActivity {

	/**
	 * Extra key under which the tapped Group is returned.
	 */
	public static final String KEY_RESULT = "KEY_RESULT";
	public static final String KEY_TERM = "term";
	public static final String KEY_GROUP_LIST = "group";

	private HomeTopBar homeTopBar;
	private ListView lvMain;
	private GroupListAdapter adapter;
	private EditText etTerm;
    private List<Group> groups = null;
    private String term;

    /**
     * Last search started; checked so that a new search is not started while it is running.
     */
    protected GroupLoader task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_runner_group);

		Bundle bundle = this.getIntent().getExtras();
		// The intent must carry extras; a missing group list gives a null response, which
		// addGroups turns into an empty list.
		final FindRunnerGroupResponse response = (FindRunnerGroupResponse) bundle.getSerializable(KEY_GROUP_LIST);
        term = bundle.getString(KEY_TERM);

		groups = new ArrayList<Group>();
		adapter = new GroupListAdapter(this, groups, R.layout.group_search_list_item);

		lvMain = (ListView) findViewById(R.id.lv_group);
		lvMain.setAdapter(adapter);
		lvMain.setEmptyView(findViewById(R.id.tvrs_empty));

		// fill the list with the passed groups through a long UI operation task
		new McLongUIOperationAyncTask(new McLongUIOperationAyncTask.McUIUpdatable() {
			@Override
			public void update() {
				addGroups(response);
			}
		}).exec();

		homeTopBar = (HomeTopBar) findViewById(R.id.top_bar);
		homeTopBar.getTitleTv().setText(R.string.group_search);

		etTerm = (EditText) findViewById(R.id.et_term);
		etTerm.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
						|| (keyCode == KeyEvent.KEYCODE_ENTER))) {

					// The text is sent untrimmed, and a press while a search is running is
					// dropped.
					String searchTerm = etTerm.getText().toString();
					if (task == null || !AsyncTask.Status.RUNNING.equals(task.getStatus())) {
						task = new GroupLoader(getCurrentContext(), searchTerm);
						task.exec();
					}
					return true;
				}
				return false;
			}
		});
        // The passed term is only shown in the field; no search runs until enter is pressed.
        if (term != null) {
		    etTerm.setText(term);
        }
	}

	/**
	 * Replaces the whole list; a null response or empty group list leaves it empty, so the empty
	 * view shows.
	 */
	public void addGroups(FindRunnerGroupResponse response) {
        groups.clear();
		if (response != null && response.getGroupList().size() != 0) {

			for (Group group : response.getGroupList()) {
				groups.add(group);
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Binds each group's name and makes a row tap return that group.
	 */
	class GroupListAdapter extends RoundCornerListAdapter<Group> {

		public GroupListAdapter(Context context, List<Group> t, int resourceId) {
			super(context, t, resourceId);
		}

		@Override
		public void onBindView(View view, Context context, int position, final Group item) {
			TextView tv = (TextView) view.findViewById(R.id.name);
			tv.setText(item.getGroupName());

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra(KEY_RESULT, item);
					setResult(RESULT_OK, intent);
					finish();
				}

			});
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets RESULT_CANCELED and finishes, yet the key is still passed on to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			setResult(RESULT_CANCELED);
			finish();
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
	 * One group search for a term, run with a progress indicator; its result is kept in response
	 * until onPostExecute.
	 */
	class GroupLoader extends McProgressAsyncTask {

		private FindRunnerGroupResponse response;
		private String term;

		public GroupLoader(Context context, String term) {
			super(context);
			this.term = term;
		}

		@Override
		public void doInBackground() {
			if (isCConnect()) {
				response = AdhocService.getInstance().findRunnerGroups(SearchRunnerGroupActivity.this, term);
			} else {
				response = ECService.getInstance().getAdHocGroupList(SearchRunnerGroupActivity.this, term);
			}
		}

        @Override
        public void onPostExecute() {
            // Called even with a null response, which clears the list.
            addGroups(response);
        }
    }
}
