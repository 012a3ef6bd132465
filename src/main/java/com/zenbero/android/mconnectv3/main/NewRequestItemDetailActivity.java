package com.zenbero.android.mconnectv3.main;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.zenbero.android.mconnectv3.common.BaseActivity;

/**
 * Detail of one added item of the request being built (extra "index" into
 * ServiceRequest.getInstance().getItems()). Its screen comes with its own issue.
 */
public class NewRequestItemDetailActivity extends BaseActivity {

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
