/*
 * Shows one message and lets the user acknowledge it. onCreate takes the message from either
 * extra, clears its notification and displays it. When the screen is started without a caller on
 * eConnect, it runs DetailLoader, which refreshes msg and then calls autoAck; otherwise autoAck
 * runs at once. The button and autoAck both run AckTask, which on success marks msg acknowledged,
 * redraws the screen and sets the result. Only the button's task also closes the screen.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.GCMNotification;
import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.manager.model.MessageModel;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.GetMsgResponse;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.AckAdHocResponse;

import java.util.Date;

/**
 * Detail of one message, for eConnect (extra "msg": MessageModel) or cConnect (extra "response":
 * GetMsgResponse). Opened from a notification (no calling activity) it first fetches the message
 * from the server. Acknowledging it returns RESULT_OK with the acknowledged message as "msg"; with
 * the server's auto-acknowledge setting on, showing the message acknowledges it.
 */
public class MyMessageDetailActivity extends BaseActivity {

	/**
	 * The message on screen; DetailLoader replaces it and AckTask updates it in place.
	 */
	private MessageModel msg;
	private TextView tvFrom, tvCreated, tvAck, tvMessage, btnAck;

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
		setContentView(R.layout.my_message_detail);
		((HomeTopBar) findViewById(R.id.top_bar)).getTitleTv().setText(R.string.message_detail);
		tvFrom = (TextView) findViewById(R.id.tv_from);
		tvCreated = (TextView) findViewById(R.id.tv_created);
		tvAck = (TextView) findViewById(R.id.tv_ack);
		tvMessage = (TextView) findViewById(R.id.tv_message);
		btnAck = (TextView) findViewById(R.id.btn_ack);
		btnAck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's task closes the screen after a successful acknowledgment.
				new AckTask(getCurrentContext(), true).exec();
			}
		});

		GetMsgResponse response = (GetMsgResponse) getIntent().getSerializableExtra("response");
		// The cConnect extra wins when both extras are present; one of the two must be set, since
		// msg is used right after.
		msg = response != null ? response.getMessage() : (MessageModel) getIntent().getSerializableExtra("msg");
		// The notification for this message is keyed by its msgDoneId as a string.
		GCMNotification.cancelECMsgNotification(this, "" + msg.getMsgDoneId());
		show();
		// getCallingActivity is null when the screen was not started for a result, as when it is
		// opened from a notification; autoAck then waits for the fresh copy from the server.
		if (getCallingActivity() == null && isEconnect()) {
			new DetailLoader(this).exec();
		} else {
			autoAck();
		}
	}

	private void show() {
		tvFrom.setText(msg.getFromUsername());
		tvCreated.setText(McUtils.formatDateTime(msg.getCreatedDate()));
		// Shows the formatted acknowledgment time when the message is acknowledged, and the
		// not-acknowledged text otherwise.
		tvAck.setText(msg.isAcknowledged() ? getString(R.string.acked_at, McUtils.formatDateTime(msg.getAckDate()))
				: getString(R.string.not_ack));
		tvMessage.setText(msg.getTitle());
		// Disabling the button once the message is acknowledged keeps a second acknowledgment from
		// being sent.
		btnAck.setEnabled(!msg.isAcknowledged());
	}

	private void autoAck() {
		// Nothing is sent for a message that is already acknowledged, or when the auto-acknowledge
		// preference is off.
		if (!msg.isAcknowledged() && PrefsUtil.isAutoAckMsg(this)) {
			new AckTask(this, false).exec();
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

	/** The message as the server has it now (a notification may carry only its id and text). */
	private class DetailLoader extends McProgressAsyncTask {
		private MessageModel detail;

		DetailLoader(Context context) {
			super(context);
		}

		@Override
		public void doInBackground() {
			detail = ECService.getInstance().getAcHocDetail(getCurrentContext(), getSessionCtx().getFcsUserId(),
					"" + msg.getMsgDoneId());
		}

		@Override
		public void onPostExecute() {
			// A failed fetch keeps the message from the intent, and autoAck still runs on it.
			if (detail != null) {
				msg = detail;
				show();
			}
			autoAck();
		}
	}

	private class AckTask extends McProgressAsyncTask {
		/**
		 * True for the button, which closes the screen with a success toast; false for
		 * auto-acknowledge, which stays on the message.
		 */
		private final boolean close;
		private AckAdHocResponse result;

		AckTask(Context context, boolean close) {
			super(context);
			this.close = close;
		}

		@Override
		public void doInBackground() {
			result = ECService.getInstance().ackAdHoc(getCurrentContext(), String.valueOf(msg.getMsgDoneId()));
		}

		@Override
		public void onPostExecute() {
			// A missing or unsuccessful reply leaves msg unchanged and the button enabled, so the
			// user can try again.
			if (result == null || !result.isSuccess()) {
				toast(R.string.fail_to_acknowledge_message);
				return;
			}
			msg.setAcknowledged(true);
			// The acknowledgment time is the device's current time passed through
			// DateTimeHelper.getDateByTimeZone, not a value from the server.
			msg.setAckDate(DateTimeHelper.getDateByTimeZone(new Date()));
			show();
			// The result is set on every success, so a caller that started this screen for a
			// result gets the updated message even after an automatic acknowledgment.
			setResult(RESULT_OK, new Intent().putExtra("msg", msg));
			if (close) {
				toast(R.string.acknowledge_message_successfully);
				finish();
			}
		}
	}
}
