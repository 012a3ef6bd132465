/*
 * Builds an inter-department request whose location comes from a typed location search or a
 * scanned QR code, with the who section hidden. Pressing enter in the location field or calling
 * find searches from page 1, while a long press on the QR button searches with page 0. Adding an
 * item and submitting both need a selected location code; submit also needs at least one item and,
 * when a date is entered, a future time before it hands the request to submitCheckRequest.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.McOnEditorActionListener;
import com.zenbero.android.mconnectv3.common.QRCodeParserFactory;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;

import java.util.Date;

public class InterDepartmentRequestActivity2 extends NewRequestBaseActivity {
	private HomeTopBar headBar;
	private int intPageSize = 10;
	private int intPageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		headBar = (HomeTopBar) findViewById(R.id.top_bar);
		headBar.getTitleTv().setText(R.string.inter_deparment_request);

		where.setOnEditorActionListener(new McOnEditorActionListener() {

			@Override
			public boolean onEnter(TextView v, int actionId, KeyEvent event) {
				String strKeyCode = where.getText().toString().trim();
				// Each new search from the field starts again at page 1.
				intPageIndex = 1;
				findLocations(intPageIndex, strKeyCode);

				return true;
			}
		});

		qrButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InterDepartmentRequestActivity2.this, MCNQRScanActivity.class);
				// The scan result returns to onActivityResult under SCANNIN_LOCATION_CODE.
				intent.putExtra("type", 2);
				startActivityForResult(intent, SCANNIN_LOCATION_CODE);
			}
		});

		qrButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				findLocations(0, where.getText().toString().trim());
				return true;
			}
		});

		// The QR button is shown only when the new-request QR preference is on.
		if (!PrefsUtil.getQRCodeNewRequest(this)) {
			qrButton.setVisibility(View.GONE);
		}

		findViewById(R.id.ll_who).setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == SCANNIN_LOCATION_CODE && data != null) {
			String result = data.getExtras().getString("result");

			QRCodeParserFactory.InterDepartmentQRCodeParser parser = new QRCodeParserFactory.InterDepartmentQRCodeParser();
			// A code in the expected format starts NonGuestQRCodeTask with the parsed room; any
			// other code only shows a format error.
			if (parser.isCorrectFormat(this, result)) {
				new NonGuestQRCodeTask(this, parser.room, "", "0", "").exec();
			} else {
				toast(R.string.qr_code_format_is_incorrect);
			}
		}
	}

	@Override
	public void find(String term) {
		intPageIndex = 1;
		findLocations(intPageIndex, term);
	}

	@Override
	protected void onAddButtonClick() {
		// The room number is copied from the field before the location check, so it is updated
		// even when the add is refused.
		request.setRoomNo(where.getText().toString().trim());
		if (McUtils.isNullOrEmpty(request.getLocationCode())) {
			toast(getString(R.string.please_select_location));
			where.requestFocus();
			return;
		}

		super.onAddButtonClick();
	}

	@Override
	public void onSubmitButtonClick() {
		// In offline mode the success message is shown and the screen closes without running the
		// checks below or sending anything.
		if (PrefsUtil.isOfflineMode(this)) {
			toast(getString(R.string.post_job_success));
			finish();
			return;
		}

		if (McUtils.isNullOrEmpty(request.getLocationCode())) {
			toast(getString(R.string.please_select_location));
			where.requestFocus();
			return;
		}
		if (request.getItems().size() == 0) {
			toast(getString(R.string.please_select_serviceitem));
			return;
		}
		Date date = null;

		// An empty date field leaves date null, so the request is sent without a scheduled time.
		if (!McUtils.isNullOrEmpty(this.date.getEditableText().toString())) {
			// The chosen time is compared with the current time from
			// DateTimeHelper.getDateByTimeZone; a time that is not after it is refused.
			if (DateTimeHelper.getDateByTimeZone(new Date()).after(dateAndTime.getTime())) {
				toast(getString(R.string.please_select_future_time));
				return;
			}
			date = dateAndTime.getTime();
		}

		request.setScheduledDate(date);
		submitCheckRequest(request.getGuestName(), request.getLocationCode(), false, INTER_DEPARTMENT_REQUEST_TYPE);
	}
}
