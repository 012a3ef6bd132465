/*
 * Builds a group message: the user searches groups by name, picks one in
 * SearchRunnerGroupActivity, and that group's runners are fetched in the background so Add can
 * queue an entry for the group with the typed text. Searches and runner loads go to AdhocService
 * when isCConnect() is true and to ECService otherwise, each in a McProgressAsyncTask that is not
 * restarted while it runs. Queued entries live in message's runners, which the list adapter shows
 * and Submit hands to GroupMessageSender. A chosen template can fill the text and, on CConnect,
 * queue the template's runners as well. Back and Cancel both go through confirmCancel.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.FindRunnerGroupResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.GetGroupRunnerListResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.GetTemplateResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.Group;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.Template;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import java.util.ArrayList;
import java.util.List;

public class GroupMessageActivity extends NewMessageBaseActivity {

	/**
	 * Request code for the group picker, distinct from the voice and image codes so
	 * onActivityResult can tell the results apart.
	 */
	private static final int RC_RUNNER_GROUP = 1;
	private GroupLoader groupLoader;	
	private GroupRunnerLoader groupRunnerLoader;
	/**
	 * Runners of the last picked group: null until a GroupRunnerLoader succeeds, and reset to null
	 * whenever another group is picked.
	 */
	private GetGroupRunnerListResponse globalResponse;
	private GroupRunnerListAdapter adapter;
	/**
	 * Template fetched by TemplateLoader; non-null marks that the message text came from a
	 * template, which decides whether clearing the selection also clears the text.
	 */
	private GetTemplateResponse curTemp;
	private String groupName;
	private GroupMessageSender sender;
	private TemplateLoader templateLoader;
	private static final int RQ_RECORD_VOICE = 1005;
	private static final int RQ_CAPTURE_IMAGE = 1006;
	/**
	 * Receives every entry addRunner makes; the row delete button removes entries from message's
	 * runners only.
	 */
	List<RunnerModel> listMessage = new ArrayList<RunnerModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeTopBar.getTitleTv().setText(getString(R.string.group_message));
		
		adapter = new GroupRunnerListAdapter(GroupMessageActivity.this, R.layout.common_message_adapter_item);
		runnerListView.setAdapter(adapter);
		runnerListView.setEmptyView(findViewById(R.id.tv_empty));

		etRunner.setHint(R.string.input_group_name);
		etRunner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the group field runs a search with whatever text it holds, even empty.
				findGroups();
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends message's runners, the same list the adapter shows.
				sendGroupMsg(message.getRunners());
			}
		});		
		
		btnAdd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (validity()) {
					// no group has been loaded yet when the name was typed without a search
					List<Runner> groupRunners = GroupMessageActivity.this.globalResponse == null ? null
							: GroupMessageActivity.this.globalResponse.getRunnerList();
					// When the loaded group has no runners, groupRunners.get(0) throws. The handler turns
					// that into a toast.
					try {
						if (groupRunners != null) {
							// Only the group's first runner is added, shown under the group name.
							// groupRunnerLoader is non-null here because globalResponse is set only by a
							// GroupRunnerLoader.
							addRunner(groupRunnerLoader.groupId, groupRunners.get(0).getRunnerId(), groupName, etMessage.getText().toString());
							adapter.refresh();
							McUtils.adjustListViewHeight(runnerListView,
									adapter);
						}
						// The group field is cleared after Add whether or not runners were loaded,
						// so the next group starts from a new search.
						etRunner.setText("");
					} catch (IndexOutOfBoundsException e) {
						toast(R.string.no_runner_in_group);
						etRunner.setText("");
					}
				}
			}
		});
				
		btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				confirmCancel();
			}
		});
		
	}
	private boolean validity() {
		boolean isValid = true;
		// Both fields are checked without stopping at the first failure, so both errors can show
		// at once; whitespace-only text counts as empty.
		if (etMessage.getText().toString().trim().length() <= 0) {
			etMessage.setError("Message is required");
			isValid = false;
		}

		if (etRunner.getText().toString().trim().length() <= 0) {
			etRunner.setError("Group is required");
			isValid = false;
		}

		return isValid;
	}

	public boolean confirmCancel() {
		// A non-empty message needs a Yes before leaving and then reports RESULT_OK; an empty one
		// leaves at once with RESULT_CANCELED.
		if (!"".equals(etMessage.getText().toString().trim())) {
			DialogHelper.showYesNoDialog(getCurrentContext(),
					R.string.confirm_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// clean up & finish
							GroupMessageActivity.this.setResult(RESULT_OK);
							GroupMessageActivity.this.finish();
						}
					});
		} else {
			this.setResult(RESULT_CANCELED);
			this.finish();
		}
		// Runs in both branches, also while the dialog is still open.
		hideSoftInput(etMessage);
		// Returning true lets onKeyDown consume Back, so the base class does not handle it as
		// well.
		return true;
	}
	
	protected void sendGroupMsg(List<RunnerModel> listMessage) {
		if (validateMessage() && validateRunner()) {
			// A tap while a send is running is ignored, not queued.
			if (sender == null || !AsyncTask.Status.RUNNING.equals(sender.getStatus())) {
				sender = new GroupMessageSender(this.getCurrentContext(), listMessage);
				sender.exec();
			}
		}
	}
	protected void findGroups() {
		String term = etRunner.getText().toString().trim();
		if (groupLoader == null || !AsyncTask.Status.RUNNING.equals(groupLoader.getStatus())) {
			groupLoader = new GroupLoader(this.getCurrentContext(), term);
			groupLoader.exec();
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (RC_RUNNER_GROUP == requestCode) {
			if (RESULT_OK == resultCode) {
				// data is read without a null check, so a RESULT_OK from the picker must carry the
				// chosen Group under KEY_RESULT.
				Bundle bundle = data.getExtras();
				Group group = (Group) bundle.get("KEY_RESULT");
				groupName = group.getGroupName();
				etRunner.setText(groupName);
				// the runners of the group picked before are not this group's
				globalResponse = null;
				if (groupRunnerLoader == null || !AsyncTask.Status.RUNNING.equals(groupRunnerLoader.getStatus())) {
					groupRunnerLoader = new GroupRunnerLoader(this.getCurrentContext(), group.getGroupId());
					groupRunnerLoader.exec();
				}
			}
		}		
		if (requestCode == RQ_RECORD_VOICE) {
			if (resultCode == RESULT_OK) {
				ivMic.setImageResource(R.drawable.btn_mic_on);
			}
		}
		if (requestCode == RQ_CAPTURE_IMAGE) {
			if (resultCode == RESULT_OK) {
				ivCam.setImageResource(R.drawable.photo_icon_on);
			}
		}
	}
	/**
	 * Each entry goes into listMessage and into
	 * message's runners, which the adapter shows and which are sent.
	 */
	public void addRunner(Long groupId, long runnerId, String name, String msg) {
		RunnerModel model = new RunnerModel();
		model.setId(runnerId);
		model.setGroupId(groupId);
		model.setName(name);
		model.setMessages(msg);
		listMessage.add(model);	
		message.getRunners().add(model);
		TextView tv = new TextView(this);
		tv.setText(name);
	}
	public boolean validateRunner() {
		// True only when at least one entry is queued; Submit also needs validateMessage to pass.
		if (message.getRunners() != null && message.getRunners().size() != 0)
			return true;
		return false;
	}

	public class GroupLoader extends McProgressAsyncTask {
		private FindRunnerGroupResponse response;
		private String term;

		public GroupLoader(Context context, String term) {
			super(context);
			this.term = term;
		}

		@Override
		public void doInBackground() {
			// Both backends return a FindRunnerGroupResponse, so onPostExecute works the same
			// whichever one ran.
			if (isCConnect()) {
				response = AdhocService.getInstance().findRunnerGroups(getCurrentContext(), term);
			} else {
				response = ECService.getInstance().getAdHocGroupList(getCurrentContext(), term);
			}
		}

		@Override
		public void onPostExecute() {
			// A null response shows nothing; an empty group list shows a toast instead of opening
			// the picker.
			if (response != null) {
				if (response.getGroupList().size() == 0) {
					toast(getString(R.string.no_groups_found));
				} else {
					Intent intent = new Intent(GroupMessageActivity.this,
							SearchRunnerGroupActivity.class);
					// The whole response and the search term go to the picker, whose choice comes
					// back in onActivityResult under RC_RUNNER_GROUP.
					intent.putExtra("group",
							response);
					intent.putExtra("term", term);
					startActivityForResult(intent, RC_RUNNER_GROUP);
				}
			}
		}
	}
	@Override
	protected void onTemplateSelected(AdapterView<?> arg0, View arg1,
			int arg2, long arg3, Template selItem) {
		// Example: off CConnect, picking a template copies its detail into the message, and
		// clearing the selection later leaves that text, because curTemp is only set by
		// TemplateLoader and stays null. On CConnect, curTemp is set, so clearing empties the
		// message.
		if (selItem != null) {
			if (isCConnect()) {
				if (templateLoader == null || !AsyncTask.Status.RUNNING.equals(templateLoader.getStatus())) {
					templateLoader = new TemplateLoader(getCurrentContext(), selItem.getTemplateId());
					templateLoader.exec();
				}
			} else {
				etMessage.setText(selItem.getDetail());			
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
			// Runs off the UI thread; curTemp is read back in onPostExecute once this step ends.
			curTemp = AdhocService.getInstance().getMsgTemplate(getCurrentContext(), templateId);
		}

		@Override
		public void onPostExecute() {
			if (curTemp != null) {
				etMessage.setText(curTemp.getDetail());
				// Each template runner is queued with the template's group id and the template
				// text just set, so a template with three runners adds three rows.
				for (GetTemplateResponse.Runner p : curTemp.getRunnerList()) {
					addRunner(curTemp.getGroupId(), p.getRunnerId(),
							p.getUsername(), etMessage.getText().toString());
				}
				adapter.refresh();
			}
		}
	}
	class GroupRunnerLoader extends McProgressAsyncTask {
		private Long groupId;
		private GetGroupRunnerListResponse response;

		public GroupRunnerLoader(Context context, Long groupId) {
			super(context);
			this.groupId = groupId;
		}

		@Override
		public void doInBackground() {
			if (isCConnect()) {
				response = AdhocService.getInstance().getGroupRunners(getCurrentContext(),groupId);
			} else { 
				response = ECService.getInstance().getAdhocRunnerListForGroup(getCurrentContext(), groupId);
			}
		}

		@Override
		public void onPostExecute() {
			// A null response leaves no group runners loaded, so Add adds none.
			if (response != null) {
				// Add reads this together with this loader's groupId.
				globalResponse = response;
			}
		}
	}
	class GroupRunnerListAdapter extends RoundCornerListAdapter<RunnerModel> {

		public GroupRunnerListAdapter(Context context, int layoutResId) {
			// Starts with its own empty list; refresh then points mList at message's runners, so
			// rows and Submit share one list.
			super(context, new ArrayList<RunnerModel>(), layoutResId);
		}

		public void refresh() {

			this.mList = message.getRunners();
			notifyDataSetChanged();
		}
		
		@Override
		public boolean areAllItemsEnabled() {
		    return true;
		}

		@Override
		public void onBindView(View rowView, Context context, int position,
				final RunnerModel item) {

			TextView individualRunner = (TextView) rowView
					.findViewById(R.id.individualRunner);
			TextView runnerMessageTV = (TextView) rowView.findViewById(R.id.runnerMessageTV);
			ImageView ivIndividualRunner = (ImageView) rowView.findViewById(R.id.individualRunner_delete);
			

			individualRunner.setText(item.getName());
			runnerMessageTV.setText(item.getMessages());

			ivIndividualRunner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// remove matches the entry by equals on RunnerModel; refresh then redraws the
					// list without it.
					message.getRunners().remove(item);
					refresh();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return confirmCancel();
		}

		return super.onKeyDown(keyCode, event);
	}


	
}
