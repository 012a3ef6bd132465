package com.zenbero.android.mconnectv3.main;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.zenbero.android.mconnectv3.common.BaseActivity;

/**
 * Detail of one recipient of the message being composed (extra "index" into
 * MessageWrapper.getInstance().getRunners()). Its screen comes with its own issue.
 */
public class NewMessageItemDetailActivity extends BaseActivity {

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
