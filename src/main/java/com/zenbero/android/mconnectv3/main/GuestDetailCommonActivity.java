package com.zenbero.android.mconnectv3.main;

import android.os.Bundle;
import android.widget.EditText;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.manager.model.GuestInfo;

/**
 * Base of the guest screens: a search row (search field and QR button) above the guest's details.
 * The details display comes with the guest-detail issue.
 */
public class GuestDetailCommonActivity extends BaseActivity {

	protected EditText searchField;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guest_detail);
		searchField = (EditText) findViewById(R.id.et_search);
	}

	/**
	 * Shows the guest's details; null clears them.
	 */
	protected void populatityUserInfo(GuestInfo info) {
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
