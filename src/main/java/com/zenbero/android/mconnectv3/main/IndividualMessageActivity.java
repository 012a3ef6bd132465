/*
 * Composes individual messages: the user searches runners by name, picks them in
 * SearchRunnerActivity, and adds an entry holding the picked runners and the current text to
 * message.getRunners(), which the list shows and the submit button sends. A search runs
 * FindRunnerLoader, whose result opens the picker; onActivityResult joins the picked ids and names
 * into runnerIds and runnerNames, which the add button needs and then clears. Choosing a template
 * either fills the text directly or, in CConnect mode, loads it through TemplateLoader and
 * replaces the recipients with the template's runners. Each loader and the sender is started only
 * when no earlier instance of it is still running.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.RoundCornerListAdapter;
import com.zenbero.android.mconnectv3.common.util.DialogHelper;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.dao.entity.Runner;
import com.zenbero.android.mconnectv3.manager.model.RunnerModel;
import com.zenbero.android.mconnectv3.ws.cconnect.AdhocService;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.FindRunnerResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.GetTemplateResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.Template;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import java.util.ArrayList;
import java.util.List;

public class IndividualMessageActivity extends NewMessageBaseActivity {
	private static final int RC_RUNNER_SEARCH = 1;

	/**
	 * Kept so a second tap on submit can see whether the previous send is still running.
	 */
	protected IndividualMessageSender sender;

	private TemplateLoader templateLoader;
	private GetTemplateResponse curTemp;
	private boolean isReLoad;

	private final static int RQ_RECORD_VOICE = 1005;
	private final static int RQ_CAPTURE_IMAGE = 1006;
	
	/**
	 * Last entry built by the add button; it is rebuilt on each add, so earlier entries are not
	 * shared with it.
	 */
	RunnerModel item = new RunnerModel();
	List<RunnerModel> listMessage = new ArrayList<RunnerModel>();
	ArrayList<Runner> myRunners = new ArrayList<Runner>();

	/**
	 * Semicolon-joined names of the runners picked in the last search, shown in etRunner; reset to
	 * empty after each add.
	 */
	private String runnerNames = "";
	/**
	 * Semicolon-joined ids matching runnerNames; an empty value makes validateMessage reject the
	 * add.
	 */
	private String runnerIds = "";

	/**
	 * Builders for the joined ids and names; onActivityResult replaces both before each join, so
	 * no earlier search leaks into the result.
	 */
	StringBuilder runnerNameBuilder = new StringBuilder(), runnerIdBuilder = new StringBuilder();

	private RunnerListAdapter adapter;
	/**
	 * Last search response, set in FindRunnerLoader.onPostExecute even when it lists no runners.
	 */
	private FindRunnerResponse globalResponse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		homeTopBar.getTitleTv().setText(getString(R.string.individual_message));
		adapter = new RunnerListAdapter(this, R.layout.common_message_adapter_item);
		runnerListView.setAdapter(adapter);
		runnerListView.setEmptyView(findViewById(R.id.tv_empty));

		etRunner.setHint(R.string.input_recipient_name);

		etRunner.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" or "center" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
					findRunners();
					return true;
				}
				return false;
			}
		});

		btnAdd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (validateMessage()) {
					// validateMessage needs a non-empty runnerIds. That is only filled from a
					// search result, which is opened after FindRunnerLoader has stored
					// globalResponse.
					List<Runner> runners = globalResponse.getRunners();
					try {
						if (runners != null) {
							if (myRunners != null) {
								item = new RunnerModel();
								// The id and name fields hold the whole joined string, so one
								// entry can stand for several runners.
								item.setIdInvividual(runnerIds);
								item.setName(runnerNames);
								item.setMessages(etMessage.getText().toString());
								// addRunner below feeds message.getRunners(), the displayed list that
								// the submit checks and IndividualMessageSender receives.
								listMessage.add(item);
							}

							addRunner(runnerIds, runnerNames, etMessage.getText().toString());
							adapter.refresh();
							McUtils.adjustListViewHeight(runnerListView, adapter);
						}

						// Clearing runnerIds means the next add needs a fresh search, because
						// validateMessage rejects an empty id.
						etRunner.setText("");
						runnerIds = "";
						runnerNames = "";
					} catch (IndexOutOfBoundsException e) {
						toast(R.string.no_runner_in_group);
						etRunner.setText("");
					}
				}
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (message.getRunners().size() == 0) {
					toast(R.string.no_recipient);
					return;
				}

				// A new sender is created only when none exists or the previous one is not
				// RUNNING, so repeated taps during a send do not start a second one.
				if (sender == null || !AsyncTask.Status.RUNNING.equals(sender.getStatus())) {
					sender = new IndividualMessageSender(getCurrentContext(), message.getRunners());
					sender.exec();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmCancel();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// shows an entry edited in NewMessageItemDetailActivity
		adapter.refresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == RC_RUNNER_SEARCH) {
			// If the extra is missing, runnerNames is unchanged and the field shows the previous
			// names.
			myRunners = (ArrayList<Runner>) data.getSerializableExtra("KEY_RESULT");
			if (myRunners != null) {

				runnerIdBuilder = new StringBuilder();
				runnerNameBuilder = new StringBuilder();

				// Looping through the list
				for (int i = 0; i < myRunners.size(); i++) {
					// Append the value and the divider
					runnerIdBuilder.append(myRunners.get(i).getRunnerId());
					runnerNameBuilder.append(myRunners.get(i).getFullname());

					// Except last value
					if (i != myRunners.size() - 1) {
						runnerIdBuilder.append(";");
						runnerNameBuilder.append(";");
					}
				}

				runnerIds = runnerIdBuilder.toString();
				runnerNames = runnerNameBuilder.toString();
			}
			etRunner.setText(runnerNames);
		}
		
		// A successful voice recording or photo capture only switches the mic or camera icon to
		// its on state.
		if(requestCode == RQ_RECORD_VOICE &&  resultCode == RESULT_OK) {
			ivMic.setImageResource(R.drawable.btn_mic_on);
        }
        if(requestCode == RQ_CAPTURE_IMAGE &&  resultCode == RESULT_OK) {
        	ivCam.setImageResource(R.drawable.photo_icon_on);
        }
	}

	/**
	 * Builds a RunnerModel from the given id, name and text and appends it to
	 * message.getRunners(); callers must call adapter.refresh() afterwards to show it.
	 */
	public void addRunner(String idRunner, String runner, String messageText) {

		RunnerModel item = new RunnerModel();
		item.setIdInvividual(idRunner);
		item.setName(runner);
		item.setMessages(messageText);
		TextView tv = new TextView(this);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setText(runner);
		tv.setTextColor(Color.GRAY);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		tv.setPadding(0, 5, 2, 0);

		// Clearing the recipient field here means each added entry leaves it empty for the next
		// search.
		etRunner.setText("");
		message.getRunners().add(item);
	}

	private FindRunnerLoader runnerLoader;

	protected void findRunners() {
		// The trimmed field text is the search term, so surrounding spaces do not affect the
		// query.
		String term = etRunner.getText().toString().trim();
		// Only one search runs at a time; pressing enter while a search is running is ignored.
		if (runnerLoader == null || !AsyncTask.Status.RUNNING.equals(runnerLoader.getStatus())) {
			runnerLoader = new FindRunnerLoader(getCurrentContext(), term, null);
			runnerLoader.exec();
		}
	}

	class FindRunnerLoader extends McProgressAsyncTask {

		private String term;
		private Long deptId;
		private FindRunnerResponse res;

		public FindRunnerLoader(Context context, String term, Long deptId) {
			super(context);
			this.term = term;
			this.deptId = deptId;
		}

		@Override
		public void doInBackground() {
			// CConnect mode searches through AdhocService, otherwise through ECService; both
			// produce a FindRunnerResponse kept in res for onPostExecute.
			if (isCConnect()) {
				res = AdhocService.getInstanceNonUI().findRunners(IndividualMessageActivity.this, term, deptId, 0, 300);
			} else {
				res = ECService.getInstance().getAdHocUserList(IndividualMessageActivity.this, term, null, null);
			}
		}

		@Override
		public void onPostExecute() {
			// A null response shows nothing and leaves globalResponse unchanged.
			if (res != null) {
				List<Runner> runners = res.getRunners();
				globalResponse = res;
				if (runners == null || runners.size() == 0) {
					toast(getString(R.string.no_runner_found));
				} else {
					// The picker gets the response, the term and the department id so it can show
					// the results; its choice comes back to onActivityResult as RC_RUNNER_SEARCH.
					Intent intent = new Intent(getCurrentContext(), SearchRunnerActivity.class);
					intent.putExtra("KEY_RUNNER", res);
					intent.putExtra("KEY_TERM", term);
					intent.putExtra("KEY_DEP_ID", deptId);
					startActivityForResult(intent, RC_RUNNER_SEARCH);
				}
			}
		}
	}

	@Override
	public boolean validateMessage() {
		// The text is checked first, so an empty message is reported before a missing recipient.
		if (McUtils.getMessageCount(etMessage.getEditableText().toString().trim()) == 0) {
			toast(getString(R.string.message_is_empty));
			return false;
		} else if (runnerIds.equals("")) {
			toast(R.string.no_recipient);
			return false;
		}

		return true;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to confirmCancel, which returns true, so the default back handling never
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return confirmCancel();
		}

		return super.onKeyDown(keyCode, event);
	}

	public boolean confirmCancel() {
		// With text typed, the activity closes only if the user confirms, and then with RESULT_OK;
		// with no text it closes at once with RESULT_CANCELED.
		if (!McUtils.isNullOrEmpty(etMessage.getText().toString())) {
			DialogHelper.showYesNoDialog(getCurrentContext(), R.string.confirm_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(RESULT_OK);
					finish();
				}
			});
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
		// Runs in both branches, before any answer to the dialog.
		hideSoftInput(etMessage);
		return true;
	}

	@Override
	protected void onTemplateSelected(AdapterView<?> parent, View view, int position, long id, Template selected) {
		// A null selection clears the text only if a template was loaded before, then forgets it.
		if (selected != null) {
			if (isCConnect()) {
				if (templateLoader == null || !AsyncTask.Status.RUNNING.equals(templateLoader.getStatus())) {
					templateLoader = new TemplateLoader(getCurrentContext(), selected.getTemplateId());
					templateLoader.exec();
				}

			} else {
				// Outside CConnect mode the template detail is used directly, without a network
				// call and without changing recipients.
				etMessage.setText(selected.getDetail());
			}
		} else {
			if (curTemp != null) {
				etMessage.setText("");
			}

			curTemp = null;
		}
	}

	class TemplateLoader extends McProgressAsyncTask {
		private long templateId;

		public TemplateLoader(Context context, long templateId) {
			super(context);
			this.templateId = templateId;
		}

		@Override
		public void doInBackground() {
			// isReLoad is set back to false only when a template is returned; a null result leaves
			// it true.
			isReLoad = true;
			// curTemp is written on the background thread and read in onPostExecute and in
			// onTemplateSelected.
			curTemp = AdhocService.getInstance().getMsgTemplate(getCurrentContext(), templateId);
		}

		@Override
		public void onPostExecute() {

			if (curTemp != null) {
				etMessage.setText(curTemp.getDetail());
				// Existing recipients are dropped so the template's runner list replaces them,
				// each getting the template text as its message.
				message.getRunners().clear();
				List<GetTemplateResponse.Runner> runners = curTemp.getRunnerList();
				for (GetTemplateResponse.Runner runner : runners) {
					addRunner("" + runner.getRunnerId(), runner.getUsername(), etMessage.getText().toString());
				}
				adapter.refresh();
				isReLoad = false;
			}
		}
	}

	/**
	 * Adds one entry per runner with the current message text, then refreshes the list and fits
	 * its height to the new row count.
	 */
	private void addRunnersToList(List<Runner> runners) {
		for (Runner r : runners) {

			addRunner("" + r.getRunnerId(), r.getFullname(), etMessage.getText().toString());
		}

		adapter.refresh();
		McUtils.adjustListViewHeight(runnerListView, adapter);
	}

	/**
	 * Starts with an empty list; refresh points it at message.getRunners(), so additions and
	 * deletions there show after each refresh.
	 */
	class RunnerListAdapter extends RoundCornerListAdapter<RunnerModel> {

		public RunnerListAdapter(Context context, int resource) {
			super(context, new ArrayList<RunnerModel>(), resource);
		}

		public void refresh() {
			mList = message.getRunners();
			notifyDataSetChanged();
		}

		@Override
		public void onBindView(View view, Context context, int position, final RunnerModel item) {

			TextView tvRunner = (TextView) view.findViewById(R.id.individualRunner);
			TextView tvMessage = (TextView) view.findViewById(R.id.runnerMessageTV);
			ImageView btnDelete = (ImageView) view.findViewById(R.id.individualRunner_delete);
			tvRunner.setText(item.getName());
			tvMessage.setText(item.getMessages());

			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the entry from the recipient list that is shown and sent, matching
					// by equals.
					message.getRunners().remove(item);
					refresh();
				}
			});

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IndividualMessageActivity.this, NewMessageItemDetailActivity.class);
					// indexOf finds the first equal entry, and its position is passed to the
					// detail screen; onResume refreshes the list when the user returns.
					intent.putExtra("index", message.getRunners().indexOf(item));
					IndividualMessageActivity.this.startActivity(intent);
				}
			});
		}
	}
}
