/*
 * Edits the text of one recipient entry of the message held by the MessageWrapper singleton. The
 * entry object is changed in place rather than returned as a result, so any holder of that same
 * entry sees the new text without a result being passed back.
 */
package com.zenbero.android.mconnectv3.main;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.manager.model.MessageWrapper;
import com.zenbero.android.mconnectv3.manager.model.RunnerModel;

/**
 * One recipient entry of the message being composed (extra "index" into
 * MessageWrapper.getInstance().getRunners()): shows its recipients and lets its own text be
 * changed; Save writes the text into the entry and closes.
 */
public class NewMessageItemDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_message_item_detail);
		((HomeTopBar) findViewById(R.id.top_bar)).getTitleTv().setText(R.string.message);

		// A missing "index" extra selects entry 0; an index outside the runner list throws here,
		// before any view is filled.
		final RunnerModel item = MessageWrapper.getInstance().getRunners().get(getIntent().getIntExtra("index", 0));
		((TextView) findViewById(R.id.tv_recipient)).setText(item.getName());
		final EditText etMessage = (EditText) findViewById(R.id.et_message);
		etMessage.setText(item.getMessages());
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = etMessage.getText().toString().trim();
				// The text is trimmed first, so input of only spaces reaches
				// McUtils.getMessageCount as an empty string; a zero count keeps the screen open
				// and leaves the entry's old text untouched.
				if (McUtils.getMessageCount(text) == 0) {
					toast(R.string.message_is_empty);
					return;
				}
				item.setMessages(text);
				finish();
			}
		});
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
