package com.zenbero.android.mconnectv3.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.manager.model.MessageModel;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.GetMsgResponse;

/**
 * Detail of one message, for eConnect (extra "msg": MessageModel) or cConnect (extra "response":
 * GetMsgResponse). Its screen comes with its own issue.
 */
public class MyMessageDetailActivity extends BaseActivity {

	public static Intent createEConnectIntent(Context context, MessageModel msg) {
		Intent intent = new Intent(context, MyMessageDetailActivity.class);
		intent.putExtra("msg", msg);
		return intent;
	}

	public static Intent createCConnectIntent(Context context, GetMsgResponse response) {
		Intent intent = new Intent(context, MyMessageDetailActivity.class);
		intent.putExtra("response", response);
		return intent;
	}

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
