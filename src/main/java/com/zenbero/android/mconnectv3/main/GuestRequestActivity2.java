/*
 * Builds a guest service request whose location comes from a chosen guest. A guest is looked up by
 * typing a room into the where field, by a long press on the QR button, or by scanning a guest QR
 * code, which runs a GuestQRCodeTask. onGuestSelected and onGuestSelected1 receive the pick and
 * copy name, room and location into request and into the form. The add and submit buttons check
 * for a location, a guest, items and a future schedule before handing on to the base class.
 */
package com.zenbero.android.mconnectv3.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.McOnEditorActionListener;
import com.zenbero.android.mconnectv3.common.QRCodeParserFactory;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.manager.model.GuestInfo;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.Guest;

import java.util.Date;

public class GuestRequestActivity2 extends NewRequestBaseActivity 
{
	private GuestInfo currentGuest;
	private Guest currentGuest1;
	private HomeTopBar headBar;
	private EditText who;
	
	private ImageView info;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headBar = (HomeTopBar) findViewById(R.id.top_bar);
		headBar.getTitleTv().setText(R.string.guest_request);
		
		
		where.setHint(R.string.room_num);
		where.setOnEditorActionListener(new McOnEditorActionListener() {

			@Override
			public boolean onEnter(TextView v, int actionId, KeyEvent event) {
				// Enter in the room field searches with the trimmed text and the long-press flag
				// off.
				String name = where.getText().toString().trim();
				findGuests(where, name, false);
				return true;
			}
			
		});
		
		qrButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuestRequestActivity2.this, MCNQRScanActivity.class);
				// The scanner gets type 1, and its result returns under SCANNIN_GREQUEST_CODE.
				intent.putExtra("type", 1);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});

		qrButton.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				
				// A long press searches with no name and the long-press flag set.
				findGuests(where, null, true);
				
				return true;
			}			
		});
		
		if(!PrefsUtil.getQRCodeNewRequest(this))
			qrButton.setVisibility(View.GONE);
		
		who = (EditText)findViewById(R.id.commonWhoEtId);
		who.setHint(getString(R.string.guestname_vip_msg));
		// The who field cannot be edited; it is filled only by the guest-selection callbacks.
		who.setEnabled(false);
		
		info = (ImageView)findViewById(R.id.iv_info);
		info.setVisibility(View.VISIBLE);
		info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if( currentGuest == null )
				{
					toast(getString(R.string.please_select_guest));
				}else
				{
					Intent intent = new Intent(GuestRequestActivity2.this,GuestDetails.class);
					// The info button shows the guest that onGuestSelected picked.
					intent.putExtra("guest", currentGuest);
					startActivity(intent);
					
				}
				
			}
		});
		
	}
	
	@Override
	protected void onGuestSelected(int which, GuestInfo guest) 
	{
		if(guest != null)
		{
			currentGuest = guest;
			
			this.request.setGuestName(guest.getGuestUsername());
			this.request.setRoomNo(guest.getRoomNum());
			// The location id is turned into a string by concatenation, and this code is what
			// onAddButtonClick checks.
			this.request.setLocationCode(guest.getLocationId()+"");
			where.setText(guest.getRoomNum());
			// A VIP message that parses to a nonzero number is appended in parentheses, e.g. name
			// g1 with message 2 shows "g1(2)"; a message that parses to 0 shows the bare name.
			if(McUtils.parseInt(guest.getVipMsg()) != 0)
				who.setText(guest.getGuestUsername()+"("+guest.getVipMsg()+")");
			else
				who.setText(guest.getGuestUsername());
			
			who.requestFocus();
			// The runner list is reloaded only after a real guest has been chosen.
			loadFreeRunnerList();
		}else
		{
			// A null guest clears the stored guest, the request fields and both text fields.
			currentGuest = null;
			this.request.setGuestName(null);
			this.request.setRoomNo(null);
			where.setText("");
			who.setText("");
			this.request.setLocationCode("");
		}
	}
	
	@Override
	protected void onGuestSelected1(int which, Guest guest) 
	{
		
		if(guest != null)
		{
			// Only currentGuest1 is set here; the info button and submit check currentGuest, which
			// this path leaves as it was.
			currentGuest1 = guest;
			
			this.request.setGuestName(guest.getGuestName());
			this.request.setRoomNo(guest.getRoomNum());
			this.request.setLocationCode(guest.getLocationId()+"");
			where.setText(guest.getRoomNum());
			who.setText(guest.getGuestName());
			who.requestFocus();
			loadFreeRunnerList();
		}else
		{
			currentGuest1 = null;
			this.request.setGuestName(null);
			this.request.setRoomNo(null);
			where.setText("");
			who.setText("");
			this.request.setLocationCode("");
			
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// super runs first for every result; only successful results are handled below.
		if (resultCode != Activity.RESULT_OK)
			return;
		
		if (requestCode == SCANNIN_GREQUEST_CODE && data != null) {
			String result = data.getStringExtra("result");

			QRCodeParserFactory.GuestQRCodeParser parser = new QRCodeParserFactory.GuestQRCodeParser();

			if (parser.isCorrectFormat(this, result)) {
				// A well-formed scan starts a GuestQRCodeTask with the parsed room; a malformed
				// one only shows a toast.
				new GuestQRCodeTask(this, parser.room, "", "0", "").exec();
			} else {
				toast(R.string.qr_code_format_is_incorrect);
			}
		}
	}
	
	@Override
	protected void onAddButtonClick() 
	{
		// Items cannot be added until a guest selection has set a location code.
		if (McUtils.isNullOrEmpty(request.getLocationCode())) 
		{
			toast(getString(R.string.please_input_roomnumber));
			where.requestFocus();
		} 
		else
		{
			super.onAddButtonClick();
		}
	}
	@Override
	public void onSubmitButtonClick() 
	{
		
		// In offline mode a success toast is shown and the screen closes without any checks and
		// without submitting.
		if (PrefsUtil.isOfflineMode(this)) 
		{
			toast(getString(R.string.post_job_success));
			finish();
			return;
		}
		// Checks run in order (guest, at least one item, then the schedule), and the first failure
		// stops with a toast.
		if(currentGuest == null )
		{
			toast(getString(R.string.please_select_guest));
			return;
		}
		
		if(request.getItems().size()==0)
		{
			toast(getString(R.string.please_select_serviceitem));
			return;
		}

		
		// scheduled date
		Date sch = null;
		// An empty date field leaves sch null; a filled one must be later than the current time
		// from DateTimeHelper.getDateByTimeZone.
		if (!McUtils.isNullOrEmpty(date.getEditableText().toString())) 
		{
			Date cur = DateTimeHelper.getDateByTimeZone(new Date());
			if (cur.after(dateAndTime.getTime())) 
			{
				toast(getString(R.string.please_select_future_time));
				return;
			}
			sch = dateAndTime.getTime();
		}
		
		// The guest's first name replaces the username set at selection, and it is what
		// submitCheckRequest receives.
		String firstName = currentGuest.getFirstName();			
		request.setScheduledDate(sch);
		request.setGuestName(firstName);
		
		submitCheckRequest(request.getGuestName(), request.getRoomNo(), true, GUEST_REQUEST_TYPE);

	}

	@Override
	public void find(String name) {
		// Searches from the base class go through the same room lookup with the long-press flag
		// off.
		findGuests(where, name, false);
	}
}
