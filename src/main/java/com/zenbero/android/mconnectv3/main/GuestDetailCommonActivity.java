/*
 * Builds the shared guest screen. onCreate sets the layout and wires the history button;
 * subclasses look a guest up, reading searchField, and pass the result to populateUserInfo. That
 * call fills the detail text with one labelled line per field and remembers the guest, whose
 * profile id the history button then sends to GuestHistoryActivity.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.manager.model.GuestInfo;

/**
 * Base of the guest screens: a search row (search field and QR button) above the guest's details,
 * and a button to the guest's job history.
 */
public class GuestDetailCommonActivity extends BaseActivity {

	/**
	 * Protected so subclasses can read and set the search text.
	 */
	protected EditText searchField;
	private TextView detail;
	private View history;
	/**
	 * The last guest given to populateUserInfo; read when the history button is tapped.
	 */
	private GuestInfo guest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guest_detail);
		((HomeTopBar) findViewById(R.id.top_bar)).getTitleTv().setText(R.string.guest_detail);
		searchField = (EditText) findViewById(R.id.et_search);
		detail = (TextView) findViewById(R.id.tv_detail);
		history = findViewById(R.id.btn_history);
		history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(GuestDetailCommonActivity.this, GuestHistoryActivity.class);
				// Same key that GuestHistoryActivity.PROFILE_ID reads.
				i.putExtra("ProfileID", guest.getProfileId());
				startActivity(i);
			}
		});
	}

	/**
	 * Shows the guest's details; null clears them.
	 */
	protected void populateUserInfo(GuestInfo info) {
		guest = info;
		// The button is hidden while no guest is shown, so its click handler does not run against
		// a null guest.
		history.setVisibility(info == null ? View.GONE : View.VISIBLE);
		if (info == null) {
			detail.setText("");
			return;
		}
		// Ten labelled lines in a fixed order, each ending in a newline.
		detail.setText(line(R.string.room_num, info.getRoomNum()) + line(R.string.guest_name, info.getGuestUsername())
				+ line(R.string.language, info.getLanguage()) + line(R.string.vip, info.getVipMsg())
				+ line(R.string.arrival, info.getCheckinDate()) + line(R.string.departure, info.getCheckoutDate())
				+ line(R.string.dnd, info.getDnd()) + line(R.string.awu, info.getAwu())
				+ line(R.string.text_message, info.getTextMsg()) + line(R.string.voice_message, info.getVoiceMsg()));
	}

	private String line(int label, String value) {
		// A null value gives an empty field: for example, a "Room" label with a null value gives
		// "Room: " followed by a newline.
		return getString(label) + ": " + (value == null ? "" : value) + "\n";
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
