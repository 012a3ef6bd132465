package com.zenbero.android.mconnectv3.engineering;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.zenbero.android.mconnectv3.common.BaseActivity;

/**
 * Lists the equipment at a location (extra "LOCATION") and returns the chosen one as
 * "EQUIPMENT". Its screen comes with its own issue.
 */
public class EquipmentListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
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
