/*
 * Sets a room's status in two server calls. On start StatusLoader asks ECService to load the
 * statuses, then rebuilds the shared statuses list from the JSON array PrefsUtil returns and tells
 * RoomStatusAdapter to redraw. Submit checks for a room and a selected status, then runs
 * UpdateLoader with the room and the status code, which closes the screen on success. A scanned QR
 * code only fills the room field.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.QRCodeParserFactory;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.RoomStatusAdapter;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets a room's status: the user types the room, picks one of the server's statuses (kept by
 * PrefsUtil.setRoomStatus) in a single-choice list and submits it. When the server enables it, the
 * room can be scanned from a QR code instead.
 */
public class RoomStatusActivity extends BaseActivity {

	/**
	 * Request code of the scanner; onActivityResult reads a reply only when it carries this code.
	 */
	static final int QR_CODE = 1001;

	/**
	 * One room status; two are equal when their names are.
	 */
	public static class RoomStatus {
		public String code;
		public String name;

		/**
		 * Equality uses the name alone, so two statuses with the same name and different codes
		 * compare equal.
		 */
		@Override
		public boolean equals(Object o) {
			return o instanceof RoomStatus && name != null && name.equals(((RoomStatus) o).name);
		}

		@Override
		public int hashCode() {
			// Matches equals: equal names give equal hashes, and a null name hashes to 0.
			return name == null ? 0 : name.hashCode();
		}
	}

	private EditText roomET;
	private RoomStatusAdapter adapter;
	/**
	 * Created once and handed to the adapter, so StatusLoader refills it in place instead of
	 * replacing it and the adapter keeps seeing the current entries.
	 */
	private final List<RoomStatus> statuses = new ArrayList<RoomStatus>();
	/**
	 * The last update task started; a submit tap while it is still running is ignored rather than
	 * posting twice.
	 */
	private UpdateLoader task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_status);

		((HomeTopBar) findViewById(R.id.top_bar)).getTitleTv().setText(R.string.room_status);
		roomET = (EditText) findViewById(R.id.room_status_room_num);
		ImageView qrButton = (ImageView) findViewById(R.id.qr_camera);
		qrButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RoomStatusActivity.this, MCNQRScanActivity.class);
				intent.putExtra("type", QRCodeParserFactory.ROOM_STATUS_REQUEST);
				startActivityForResult(intent, QR_CODE);
			}
		});
		if (!PrefsUtil.getQRCodeRoomStatus(this)) {
			qrButton.setVisibility(View.GONE);
		}
		adapter = new RoomStatusAdapter(this, statuses);
		((ListView) findViewById(R.id.room_status_listview)).setAdapter(adapter);

		findViewById(R.id.room_status_submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String roomNo = roomET.getText().toString().trim();
				if (roomNo.length() == 0) {
					roomET.requestFocus();
					toast(R.string.please_input_roomnumber);
					return;
				}
				if (adapter.getSelected() == null) {
					toast(R.string.please_select_room_status);
					return;
				}
				if (task == null || !AsyncTask.Status.RUNNING.equals(task.getStatus())) {
					// The code of the selected status is sent, not its name.
					task = new UpdateLoader(getCurrentContext(), roomNo, adapter.getSelected().code);
					task.exec();
				}
			}
		});

		// The list stays empty until this load finishes.
		new StatusLoader(this).exec();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the scanner returns the code as read ("roomstatus|LOC1002"): its room fills the field
		if (requestCode == QR_CODE && resultCode == RESULT_OK) {
			QRCodeParserFactory.RoomStatusQRCodeParser parser = new QRCodeParserFactory.RoomStatusQRCodeParser();
			// The room field is read only after isCorrectFormat accepts the result; any other code
			// leaves the typed room unchanged.
			if (parser.isCorrectFormat(this, data.getStringExtra("result"))) {
				roomET.setText(parser.room);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Loads the statuses from the server, then lists the kept ones (the last loaded, if this load failed). */
	class StatusLoader extends McProgressAsyncTask {
		private String error;

		public StatusLoader(Context context) {
			super(context);
		}

		@Override
		public void doInBackground() {
			error = ECService.getInstance().getRoomStatus(getCurrentContext());
		}

		@Override
		public void onPostExecute() {
			// An empty string means the load worked; any other value is shown to the user, and the
			// list is still rebuilt from what PrefsUtil holds.
			if (!"".equals(error)) {
				toast(error);
			}
			statuses.clear();
			// Clearing comes first, so if a JSONException occurs partway the list keeps the
			// entries read before it.
			try {
				JSONArray array = PrefsUtil.getRoomStatus(getCurrentContext());
				for (int i = 0; i < array.length(); i++) {
					RoomStatus status = new RoomStatus();
					// optString yields an empty string for a missing key, so an entry without
					// "Code" or "Name" is still listed.
					status.code = array.getJSONObject(i).optString("Code");
					status.name = array.getJSONObject(i).optString("Name");
					statuses.add(status);
				}
			} catch (JSONException e) {
				// nothing kept yet
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends the room and status code through ECService.updateRoomStatus; success shows a toast and
	 * closes the screen, failure shows a toast and leaves the input for another try.
	 */
	class UpdateLoader extends McProgressAsyncTask {
		private String roomNo;
		private String status;
		private Boolean result;

		public UpdateLoader(Context context, String roomNo, String status) {
			super(context);
			this.roomNo = roomNo;
			this.status = status;
		}

		@Override
		public void doInBackground() {
			result = ECService.getInstance().updateRoomStatus(getCurrentContext(), roomNo, status);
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key always returns RESULT_OK, whether or not a status was submitted.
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
