/*
 * Non-guest service request screen built on NewRequestBaseActivity. The user picks a location by
 * typed search or by QR scan, and a reporter name that is prefilled with the session user and can
 * be searched. FindRunnerLoader runs name searches: one match fills the field, while several open
 * SearchRunnerActivity, whose pick returns through onActivityResult. onAddButtonClick and
 * onSubmitButtonClick check the location and then the name before handing off to the base class.
 * Location paging is kept in intPageIndex, which a typed search resets to 1.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.McOnEditorActionListener;
import com.zenbero.android.mconnectv3.common.QRCodeParserFactory;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.dao.entity.Runner;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.FindRunnerResponse;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import java.util.Date;
import java.util.List;

public class NonGuestRequestActivity2 extends NewRequestBaseActivity {

	private EditText who;
	private HomeTopBar headBar;
	/**
	 * Tracked so findRunners does not start a second search while one is running.
	 */
	private FindRunnerLoader runnerLoader ;
	private int intPageSize = 10;
	/**
	 * Current location page; find() passes it to findLocations.
	 */
	private int intPageIndex = 1;

	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        headBar = (HomeTopBar) this.findViewById(R.id.top_bar);
        headBar.getTitleTv().setText(R.string.non_guest_request);

		where.setOnEditorActionListener(new McOnEditorActionListener(){

			@Override
			public boolean onEnter(TextView v, int actionId, KeyEvent event) {
				
				// Enter in the location field searches with the trimmed text.
				String term = where.getText().toString().trim();
				
				//as the user always search in the first page.
				NonGuestRequestActivity2.this.intPageIndex = 1;
				
				findLocations(intPageIndex, term);
				
				return true;
			}
		});
		
        who = (EditText) this.findViewById(R.id.commonWhoEtId);
        who.setHint(R.string.guestname_isvip);
        who.setText(SessionContext.getInstance().getName());
		who.setEnabled(true);
		// Enter in the name field runs a runner search instead of accepting the text as typed.
		who.setOnEditorActionListener(new McOnEditorActionListener(){

			@Override
			public boolean onEnter(TextView v, int actionId, KeyEvent event) {
				String term = who.getText().toString().trim();
				
				findRunners(term);
				
				return true;
			}
		});
        
		qrButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(NonGuestRequestActivity2.this, MCNQRScanActivity.class);
				i.putExtra("type", 2); //scan the QR code of guest room
				startActivityForResult(i, RQ_SCAN_QR_CODE);				
			}			
		});
		
		qrButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {				
				String term = where.getText().toString().trim();
				// A long press searches page 1 and leaves intPageIndex untouched.
				findLocations(1, term);
				return true;
			}
		});
		
		// The QR button is removed entirely when the QR preference is off.
		if(!PrefsUtil.getQRCodeNewRequest(this)) {
			qrButton.setVisibility(View.GONE);
		}
	}

	//runner search
	private void findRunners(String term){
		
		// A new search starts only when no loader exists or the last one has finished; a search
		// typed while one runs is dropped.
		if(runnerLoader == null || !AsyncTask.Status.RUNNING.equals(runnerLoader.getStatus()) //first search.
			) {
			runnerLoader = new FindRunnerLoader(this, term);
			runnerLoader.exec();
		}
	}

	private static final int RQ_SCAN_QR_CODE = 1008;	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results from either the runner picker or the scanner are ignored.
		if(resultCode != RESULT_OK)
			return;
		
		if(requestCode == RQ_SEARCH_RUNNER) {
			
			// Only the first selected runner is used, since the picker is opened in single-choice
			// mode.
			List<Runner> listSelectedRunner = (List<Runner>) data.getSerializableExtra("KEY_RESULT");
			if(listSelectedRunner != null && listSelectedRunner.size() > 0)
				who.setText(listSelectedRunner.get(0).getFullname());
		}
		
		if(requestCode == RQ_SCAN_QR_CODE) {
			
			// A scan can come back OK without data, so data is checked before its extras are read.
			if(data == null)
				return;
			
			String contents = data.getExtras().getString("result");
			
			QRCodeParserFactory.InterDepartmentQRCodeParser parser = new QRCodeParserFactory.InterDepartmentQRCodeParser();
			// Only a code the parser accepts starts NonGuestQRCodeTask, with the parsed room and
			// fixed remaining arguments; anything else shows a format toast.
			if(parser.isCorrectFormat(this, contents)) {
				new NonGuestQRCodeTask(this, parser.room, "", "0", "").exec();
			}else {
				
				toast(R.string.qr_code_format_is_incorrect);
			}
		}
	}
	
	@Override
	protected void onAddButtonClick() {
		
		String name = who.getText().toString().trim();
		// Room and name are stored before validation, so the request keeps what was typed even if
		// a check below fails.
		this.request.setRoomNo( where.getText().toString().trim());
		this.request.setGuestName(name);
		
		// Location is checked before the name, and focus moves to the first missing field.
		if(!this.request.isLocationSelected()){
			toast(this.getString(R.string.please_select_location));
			where.requestFocus();			
			return;
		}
		
		if("".equals(name)){
			toast(this.getString(R.string.please_input_reportname));	
			who.requestFocus();	
			return;			
		}

		super.onAddButtonClick();
	}
	
	public void onSubmitButtonClick() {
		
		// In offline mode the screen reports success and closes without validating or submitting
		// anything.
		if(PrefsUtil.isOfflineMode(this)) {
			toast(this.getString(R.string.post_job_success));
			this.finish();			
			return;
		}
		
		String name = who.getText().toString().trim();
		
		if(!this.request.isLocationSelected()){
			toast(this.getString(R.string.please_select_location));
			where.requestFocus();			
			return;
		}
		
		if("".equals(name)){
			toast(this.getString(R.string.please_input_reportname));	
			who.requestFocus();	
			return;			
		}
		
		// At least one service item is required before submitting.
		if(this.request.getItems().size() == 0) {
			toast(this.getString(R.string.please_select_serviceitem));
			this.serviceItemTv.requestFocus();			
			return;
		}
		

		Date date = null;
		// A scheduled time is used only when the date field has text. It must be later than the
		// current time from DateTimeHelper.getDateByTimeZone; otherwise the submit stops. An empty
		// field leaves the scheduled date null.
		if(!McUtils.isNullOrEmpty(this.date.getEditableText().toString())) {
			
			Date d1 = DateTimeHelper.getDateByTimeZone(new Date());
			if(d1.after(dateAndTime.getTime())) {
				toast(this.getString(R.string.please_select_future_time));
				return;
			}else
				date = dateAndTime.getTime();
		}
		
		this.request.setScheduledDate(date);
		this.request.setGuestName(name);
		
		// Passes the stored name and location code with the non-guest type to the base class's
		// submit check.
		this.submitCheckRequest(request.getGuestName(), request.getLocationCode(), true, NON_GUEST_REQUEST_TYPE);
	}
	
	/**
	 * The runner find task
	 *
	 */
	class FindRunnerLoader extends McProgressAsyncTask
	{	
		private FindRunnerResponse res;
		private String term;
	
		public FindRunnerLoader(Context ctx, String term) {
			super(ctx);
			this.term = term;
		}
	
		@Override
		public void doInBackground() {
			// Searches users by the term alone; the two other filters are passed as null.
			res = ECService.getInstance().getAdHocUserList(this.getCurrentContext(), term, null, null);
		}
	
		@Override
		public void onPostExecute() {
			// A null response ends the search with no message to the user.
			if(this.res == null)
				return;
				
			List<Runner> listFoundRunner = res.getRunners();
			// No match shows a toast, one match fills the name directly, and several open the
			// picker.
			if(listFoundRunner == null || listFoundRunner.size() == 0){
				toast(NonGuestRequestActivity2.this.getString(R.string.no_runner_found));
			}else if(listFoundRunner.size() == 1 ){
				
				//auto match
				who.setText(listFoundRunner.get(0).getFullname());				
			}
			else 
			{
				//display as a list
				
				Intent i = new Intent(this.getCurrentContext(), SearchRunnerActivity.class);
				//stop other running instance of the activity in the same task, and bring this one to front
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The picker receives the full response and the term, so it can show the list
				// without searching again.
				i.putExtra("KEY_RUNNER", res);
				i.putExtra("KEY_TERM", this.term);
				i.putExtra("isSingleChoice", true);
				startActivityForResult(i, RQ_SEARCH_RUNNER);
			}
		}
	
	}

	@Override
	public void find(String term) {
		
		// Unlike Enter in the location field, this keeps the current page index instead of
		// resetting it to 1.
		findLocations(this.intPageIndex, term);
	}

}
