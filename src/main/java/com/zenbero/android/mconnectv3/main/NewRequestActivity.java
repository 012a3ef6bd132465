/*
 * Shows the request types the user may start and opens the matching activity when one is tapped.
 * prepareData builds the labels from the session's module license and preferences. The click
 * handler maps the tapped label back to an activity by comparing it with the same string
 * resources, so the label text is what links the list to each target. onResume clears the shared
 * ServiceRequest each time this list comes back into view.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.ui.FcsBaseAdapter;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.engineering.InterDeptRequestActivity;
import com.zenbero.android.mconnectv3.manager.model.ServiceRequest;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.ModuleLicense;

import java.util.ArrayList;
import java.util.List;

public class NewRequestActivity extends BaseActivity {

	private HomeTopBar topBar;
	private ListView requestLv;
	/**
	 * Labels in display order; a list position indexes straight into this list in the click
	 * handler.
	 */
	private List<String> reqList = null;

	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.request_view);

		topBar = (HomeTopBar) this.findViewById(R.id.top_bar);
		topBar.getTitleTv().setText(R.string.new_request);

		// Must run before the adapter is created below, because the adapter is built from reqList.
		prepareData();

		requestLv = (ListView) this.findViewById(R.id.listview);
		requestLv.setSelector(R.drawable.spacebar);
		requestLv.setClickable(true);
		requestLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = null;
				// The label at the tapped position decides the target. For example, with only
				// guest and non-guest enabled, position 1 is the non-guest label and opens
				// NonGuestRequestActivity2.
				String item = reqList.get(position);
				Log.i("JOBREQUEST", "selected item: " + item);
				if (NewRequestActivity.this.getString(R.string.guest_request)
						.equals(item)) {
					i = new Intent(NewRequestActivity.this,
							GuestRequestActivity2.class);
				} else if (NewRequestActivity.this
						.getString(R.string.non_guest_request).equals(item)) {
					i = new Intent(NewRequestActivity.this,
							NonGuestRequestActivity2.class);
				}
				else if (NewRequestActivity.this
						.getString(R.string.inter_deparment_request).equals(item)) {
					i = new Intent(NewRequestActivity.this,
							InterDepartmentRequestActivity2.class);
				}else if (NewRequestActivity.this
						.getString(R.string.inter_dept_request).equals(item)) {
					i = new Intent(NewRequestActivity.this,
							InterDeptRequestActivity.class);
				} else if (NewRequestActivity.this
						.getString(R.string.engineering_request).equals(item)) {
					i = new Intent(NewRequestActivity.this,
							EngineeringRequestActivity.class);
				}

				// A label matching none of the resources starts nothing.
				if (i != null) {
					startActivity(i);
				}
			}
		});

		FcsBaseAdapter adapter = new FcsBaseAdapter(this, reqList);
		requestLv.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Discards any ServiceRequest left over from a request screen when returning to this list.
		ServiceRequest.destroyInstance();
	}	

	public void prepareData(){

		reqList = new ArrayList<String>();
		
		// The module license from the session gates the guest, inter-department and engineering
		// entries together with the preferences.
		ModuleLicense m = SessionContext.getInstance().getModule();	
		//check the service items in property settings.
		if (m.isGuestRequest() && PrefsUtil.getEnableGuestRequestReq(this.getCurrentContext())) {
			reqList.add(getString(R.string.guest_request));
		}

		// In offline mode the non-guest entry is always listed; otherwise its preference decides.
		if(PrefsUtil.isOfflineMode(this)) {
			reqList.add(getString(R.string.non_guest_request));
		}
		else if (PrefsUtil.getEnableNonGuestRequestReq(this.getCurrentContext()))
			reqList.add(getString(R.string.non_guest_request));
		
		if (m.isInterDeptRequest()) {
			// The engineering setting picks which inter-department label appears, and each label
			// opens a different activity.
			if(PrefsUtil.getEnableEng(this.getCurrentContext()) == 0 )
				reqList.add(getString(R.string.inter_deparment_request));
			else
				reqList.add(getString(R.string.inter_dept_request));
		}
		
		// Engineering requests need the compile-time online mode, a positive preference value and
		// the license flag.
		if (!McConstants.OFFLINE_MODE)
		if (PrefsUtil.getEnableEngReq(this.getCurrentContext()) > 0 && m.isEngineeringRequest()){
			reqList.add(getString(R.string.engineering_request));
		}		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back reports RESULT_CANCELED and finishes, then still passes the key to the base
			// class.
			this.setResult(RESULT_CANCELED);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean isHomeActivity() {
		return false;
	}

	public boolean isLoginActivity() {
		return true;
	}
}
