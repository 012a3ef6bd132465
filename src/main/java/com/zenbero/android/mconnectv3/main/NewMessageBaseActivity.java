/*
 * Builds the shared compose screen for new messages. onCreate binds the views and mirrors the
 * typed text into the MessageWrapper singleton. It also starts two background loads: one fills the
 * template spinner, the other fetches media-library settings that decide whether the camera and
 * microphone buttons appear. Both sender tasks post the message through ECService and, when the
 * return code is "0", attach the captured image and recorded voice held in the same singleton
 * under the new ad hoc message id. The singleton is obtained in onCreate and released in
 * onDestroy, so the sender tasks must finish while the activity is alive.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.ui.McBackgroundAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.manager.model.MediaLibraryConfig;
import com.zenbero.android.mconnectv3.manager.model.MessageWrapper;
import com.zenbero.android.mconnectv3.manager.model.RunnerModel;
import com.zenbero.android.mconnectv3.ws.cconnect.AdhocService;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.CreateIndividualMsgResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.GetTemplateListResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.Template;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The base class of common activity for messages.
 *
 */
public class NewMessageBaseActivity extends BaseActivity {

	protected HomeTopBar homeTopBar;
	/**
	 * Shared message state: the typed content plus any captured image and voice, read later by the
	 * sender tasks when they post media.
	 */
	protected MessageWrapper message = null;
	protected EditText etRunner, etMessage;
	protected Spinner spTemp;
	protected ListView runnerListView;
	protected TextView btnAdd, btnCancel, btnSubmit;
	/**
	 * Kept so initTemplateSpinner can tell whether a template load is already running and avoid
	 * starting a second one.
	 */
	private TemplateListLoader task;
	protected ImageButton infoMsg;

	public ImageView ivCam, ivMic;

	/**
	 * Request codes handed to startActivityForResult for the image capture and voice recording
	 * screens.
	 */
	private static final int RQ_CAPTURE_IMAGE = 1006;
	private static final int RQ_RECORD_VOICE = 1005;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_message);

		// The singleton obtained here is released in onDestroy, so its lifetime matches this
		// activity.
		message = MessageWrapper.getInstance();

		homeTopBar = (HomeTopBar) this.findViewById(R.id.top_bar);

		infoMsg = (ImageButton) findViewById(R.id.info_msg);

		EditText etCreatedBy = (EditText) findViewById(R.id.et_createdby);
		// The creator field shows the session user's name and is disabled, so it cannot be edited.
		etCreatedBy.setText(getSessionCtx().getName());
		etCreatedBy.setEnabled(false);

		etMessage = (EditText) findViewById(R.id.et_message);
		etMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit stores the trimmed text in the wrapper, so the wrapper's content
				// tracks the field without a separate read at send time.
				message.setContent(s.toString().trim());
			}
		});

		spTemp = (Spinner) findViewById(R.id.sp_templates);
		initTemplateSpinner(spTemp);

		etRunner = (EditText) findViewById(R.id.et_recipient);

		runnerListView = (ListView) findViewById(R.id.lv_recipients);

		btnSubmit = (TextView) findViewById(R.id.btn_send_msg);
		btnSubmit.setClickable(true);

		btnAdd = (TextView) findViewById(R.id.btn_add_msg_group);

		btnCancel = (TextView) findViewById(R.id.btn_cancel_msg);

		ivMic = (ImageView) findViewById(R.id.btn_mic);
		ivMic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(NewMessageBaseActivity.this, VoiceTagActivy.class);
				startActivityForResult(i, RQ_RECORD_VOICE);
			}
		});
		// Hidden until GetMediaLibraryConfig reports voice enabled; INVISIBLE rather than GONE
		// keeps the layout space reserved.
		ivMic.setVisibility(View.INVISIBLE);

		ivCam = (ImageView) findViewById(R.id.camera);
		ivCam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(NewMessageBaseActivity.this, ImageCaptureActivity.class);
				startActivityForResult(i, RQ_CAPTURE_IMAGE);
			}
		});
		// Hidden until the media-library config enables image capture.
		ivCam.setVisibility(View.INVISIBLE);

		infoMsg.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				toast(R.string.info_message);
			}
		});

		// Runs in the background; its result toggles ivCam and ivMic in onPostExecute.
		new GetMediaLibraryConfig(this).exec();
	}

	@Override
	protected void onDestroy() {
		// Releases the wrapper obtained in onCreate before the base class tears down.
		MessageWrapper.destroyInstance();		
		super.onDestroy();
	}

	/**
	 * Validate the content of the message edit view.
	 * @return true if the message is not empty
	 */
	public boolean validateMessage() {
		// Counts the trimmed text with McUtils.getMessageCount; the message is valid only when
		// that count is non-zero.
		String msg = etMessage.getEditableText().toString().trim();		
		int size = McUtils.getMessageCount(msg);
		return size != 0 ;
	}

	/**
	 * Hook called on every spinner selection once templates have loaded; template is null for the
	 * placeholder entry. It does nothing here.
	 */
	protected void onTemplateSelected(AdapterView<?> parent, View v, int position, long id, Template template) {

	}

	protected void initTemplateSpinner(Spinner spTemp) {

		// A new loader starts only when none exists or the previous one is no longer running; a
		// finished loader is simply replaced.
		if(task == null || !AsyncTask.Status.RUNNING.equals(task.getStatus())) {
			task = new TemplateListLoader(this.getCurrentContext(), spTemp);
			task.exec();
		}
	}

	/**
	 * The loader class to fetch message templates.
	 *
	 */
	class TemplateListLoader extends McBackgroundAsyncTask {

		protected Spinner spTemplate;
		protected ArrayAdapter<Template> adapter;
		protected GetTemplateListResponse res;

		public TemplateListLoader(Context ctx, Spinner spTemplate) {
			super(ctx);
			this.spTemplate = spTemplate;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		    // The placeholder is added before the network call, so the spinner shows it at once
		    // and loaded templates follow at positions 1 and up.
		    adapter = new ArrayAdapter<Template>(this.getCurrentContext(), android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Template defaultItem = new Template();
			defaultItem.setTemplateName(NewMessageBaseActivity.this.getString(R.string.message_template));
			adapter.add(defaultItem);
			spTemplate.setAdapter(adapter);
		}

		@Override
		public void doInBackground() {
					
			// The connection type chooses the service: AdhocService for CConnect, ECService
			// otherwise; both fill the same response type.
			if(this.isCConnect())
			{
				res = AdhocService.getInstance().getMsgTemplates(getCurrentContext());
				
			} else {
				
			    res = ECService.getInstance().getMessageTemplates(getCurrentContext());
			}
		}

		@Override
		public void onPostExecute() {
			if(res !=null)	{
				List<Template> names = res.getTemplates();
				// The selection listener is attached only when at least one template arrived. With
				// none, only the placeholder shows and onTemplateSelected is never called.
				if(names.size() > 0) {

					for(Template t : names) {
						adapter.add(t);
					}
					adapter.notifyDataSetChanged();				
					spTemplate.setOnItemSelectedListener(new TemplateListListener());
				}
			}
		}
	}

	protected final class TemplateListListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			Template t = null;
			// Position 0 is the placeholder, so position-1 > -1 excludes it. For example, position
			// 0 gives a null template, and position 2 gives the second loaded template.
			if(parent.getAdapter() != null)
			if(position-1 > -1 && (position-1) < parent.getAdapter().getCount())
			{
				t = (Template)parent.getAdapter().getItem(position);
			}
			onTemplateSelected(parent, v, position, id, t);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	protected class IndividualMessageSender extends McProgressAsyncTask {

		/**
		 * Recipients of the message; the constructor replaces this empty list with the caller's
		 * list.
		 */
		private List<RunnerModel> listMessages=new ArrayList<RunnerModel>();
		private CreateIndividualMsgResponse res;

		public IndividualMessageSender(Context ctx, List<RunnerModel> listMessageSettings) {
			super(ctx);
			this.listMessages=listMessageSettings;
		}

		public void doInBackground() {
			res = ECService.getInstance().sendAdHocMsg(getCurrentContext(), listMessages);	
			// Media is posted only after a "0" return code, and only while the wrapper exists. The
			// image and the voice are each posted once against the returned ad hoc message id.
			if (res != null && res.getReturnCode().equals("0") && message != null){
				String adHocMsgId = res.getAdHocMsgId();
				ECService.getInstance().postMediaLibraryContent(this.getCurrentContext(), message.getImageTag(), message.getCapturedImage(), 1, 1, adHocMsgId);
				ECService.getInstance().postMediaLibraryContent(this.getCurrentContext(), message.getVoiceTag(), message.getRecordedVoice(), 1, 2, adHocMsgId);
			}
		}

		public void onPostExecute() {			
			// Success is judged by isSuccess. The toast shows the new message id and its formatted
			// creation time, then the activity returns RESULT_OK and closes.
			if(res != null && res.isSuccess()) {
				toast(new StringBuffer(
						NewMessageBaseActivity.this.getString(R.string.message_created_confirm, res.getAdHocMsgId()))
				.append("\n")
				.append(McUtils.formatDateTime(res.getCreated()))
				.toString());
				NewMessageBaseActivity.this.setResult(RESULT_OK);
				NewMessageBaseActivity.this.finish();
			}else
			{
				// A null response or a failed result leaves the screen open with a failure toast.
				toast(NewMessageBaseActivity.this.getString(R.string.send_msg_fail));
			}
		}
	}

	/**
	 * The task sending a message to a group.
	 *
	 */
	protected class GroupMessageSender extends McProgressAsyncTask {
		private List<RunnerModel> listMessages=new ArrayList<RunnerModel>();
		private CreateIndividualMsgResponse response;

		public GroupMessageSender(Context ctx, List<RunnerModel> listMessageSetting) {
			super(ctx);
			this.listMessages=listMessageSetting;

		}

		@Override
		public void doInBackground() {
			// Same flow as IndividualMessageSender, but through the group send call.
			this.response =ECService.getInstance().sendGroupAdHocMsg(this.getCurrentContext(), listMessages);
			if (this.response != null && this.response.getReturnCode().equals("0") && message != null){
				String adHocMsgId = response.getAdHocMsgId();
				ECService.getInstance().postMediaLibraryContent(this.getCurrentContext(), message.getImageTag(), message.getCapturedImage(), 1, 1, adHocMsgId);
				ECService.getInstance().postMediaLibraryContent(this.getCurrentContext(), message.getVoiceTag(), message.getRecordedVoice(), 1, 2, adHocMsgId);
			}

		}

		@Override
		public void onPostExecute() {
			// Unlike IndividualMessageSender, a null response shows no toast and leaves the screen
			// open silently.
			if(this.response != null) {
				if( response.isSuccess()) {
					toast(new StringBuffer(
							NewMessageBaseActivity.this.getString(R.string.message_created_confirm, response.getAdHocMsgId()))
					.append("\n")
					.append(McUtils.formatDateTime(response.getCreated()))
					.toString());
					NewMessageBaseActivity.this.setResult(RESULT_OK);
					NewMessageBaseActivity.this.finish();
				} else {
					toast(NewMessageBaseActivity.this.getString(R.string.create_message_error));
				}
			}
		}
	}

	private class GetMediaLibraryConfig extends McBackgroundAsyncTask {

		public GetMediaLibraryConfig(Context ctx) {
			super(ctx);

		}

		@Override
		public void doInBackground() {

			// Stored in the static MediaLibraryConfig.config field, where other code can read it
			// after this task.
			MediaLibraryConfig.config = ECService.getInstance().getMediaLibraryConfig(this.getCurrentContext());
		}

		@Override
		public void onPostExecute() {
			// When the fetch returns null, both buttons stay invisible as set in onCreate.
			if(MediaLibraryConfig.config != null) {
				if(MediaLibraryConfig.config.isEnableCaptureImage())
					ivCam.setVisibility(View.VISIBLE);
				else
					ivCam.setVisibility(View.INVISIBLE);

				if(MediaLibraryConfig.config.isEnableVoiceImage())
					ivMic.setVisibility(View.VISIBLE);
				else
					ivMic.setVisibility(View.INVISIBLE);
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
