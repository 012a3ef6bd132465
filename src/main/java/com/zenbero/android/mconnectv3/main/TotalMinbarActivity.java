/*
 * Posts a room's minibar total after checking both fields with regular expressions;
 * TotalPostingLoader sends them through ECService.saveTotalPosting in the background, and only a
 * successful post closes the screen.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

/**
 * Posts a room's minibar total: a room number and an amount, both required and numeric.
 */
public class TotalMinbarActivity extends BaseActivity {

	private EditText roomET;
	private EditText amountET;
	/**
	 * The last posting task started, checked on each submit tap.
	 */
	private TotalPostingLoader task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.total_minibar);

		((HomeTopBar) findViewById(R.id.top_bar)).getTitleTv().setText(R.string.total_minibar);
		roomET = (EditText) findViewById(R.id.total_minibar_room_num);
		amountET = (EditText) findViewById(R.id.total_minibar_amount);

		findViewById(R.id.total_minibar_submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String roomNo = roomET.getText().toString().trim();
				String amount = amountET.getText().toString().trim();
				// matches needs the whole string to fit: "0712" passes, while "12A", "12 5" and ""
				// fail and move the focus back to the room field.
				if (!roomNo.matches("[0-9]+")) {
					roomET.requestFocus();
					toast(R.string.please_input_roomnumber);
					return;
				}
				// Digits with an optional fraction that has at least one digit: "25" and "25.50"
				// pass, while ".5", "25.", "-3" and "1,000" fail. The room is checked first, so
				// only one message shows per tap.
				if (!amount.matches("[0-9]+(\\.[0-9]+)?")) {
					amountET.requestFocus();
					toast(R.string.please_input_total_amount);
					return;
				}
				// A second tap during a running post is ignored.
				if (task == null || !AsyncTask.Status.RUNNING.equals(task.getStatus())) {
					// Both values are sent as the trimmed strings typed; the amount is not
					// converted to a number here.
					task = new TotalPostingLoader(getCurrentContext(), roomNo, amount);
					task.exec();
				}
			}
		});
	}

	class TotalPostingLoader extends McProgressAsyncTask {
		private String roomNo;
		private String amount;
		private Boolean result;

		public TotalPostingLoader(Context context, String roomNo, String amount) {
			super(context);
			this.roomNo = roomNo;
			this.amount = amount;
		}

		@Override
		public void doInBackground() {
			result = ECService.getInstance().saveTotalPosting(getCurrentContext(), roomNo, amount);
		}

		@Override
		public void onPostExecute() {
			if (result) {
				toast(getString(R.string.update_successfully));
				finish();
			} else {
				toast(getString(R.string.update_fail));
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always returns RESULT_OK, whether or not a total was posted.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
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
