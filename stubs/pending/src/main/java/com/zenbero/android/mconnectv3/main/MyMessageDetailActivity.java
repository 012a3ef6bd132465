// Build-only placeholder until the messages issue brings the message detail screen: only the member GCMNotification calls.
package com.zenbero.android.mconnectv3.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenbero.android.mconnectv3.manager.model.MessageModel;

public class MyMessageDetailActivity extends Activity {

	public static Intent createEConnectIntent(Context context, MessageModel msg) {
		return new Intent(context, MyMessageDetailActivity.class).putExtra("msg", msg);
	}
}
