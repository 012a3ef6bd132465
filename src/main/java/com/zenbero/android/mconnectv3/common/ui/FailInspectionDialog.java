/*
 * Shows a dialog for choosing a runner from a spinner and a deadline date and time, then hands the
 * choice to the host activity. showDialog builds the dialog and fills the spinner through
 * setAdapter. It also wires the date and time fields to a two-step picker: the date picker's Done
 * opens the time picker. Both pickers write into the shared deadlineCalendar and refresh the two
 * fields through updateLabel. Confirm packs the calendar and the selected runner into a Bundle in
 * updateJob and passes it to the activity, which must implement Listener.
 */
package com.zenbero.android.mconnectv3.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.engineering.adapter.RunnerAdapter;
import com.zenbero.android.mconnectv3.main.JobDetailActivity;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.EngineeringRunnersDetails;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FailInspectionDialog extends DialogFragment {
	private static final int DELAY = 0;
	/**
	 * Holds the chosen deadline; it is set to the current time in showDialog and to otDeadlineDate
	 * each time the date picker opens.
	 */
	protected Calendar deadlineCalendar = null;
	private EditText date;
	private EditText time;
	private Spinner spRunner;
	/**
	 * Last runner picked in the spinner; updateJob reads it, so a selection must have been
	 * delivered before Confirm is pressed.
	 */
	private EngineeringRunnersDetails runnerItem;
	private McTimePickerDialog timePickerDialog;
	private McDatePickerDialog datePickerDialog;
	private Bundle extras = null;
	private String mAssignTo;
	/**
	 * Passed on to RunnerAdapter; setAdapter reads this field, which is why showDialog stores it
	 * before calling setAdapter.
	 */
	private boolean existAssignedTofail;
	private String stringAssignedTo = "";
	private RunnerAdapter adapter;
	private JobDetailActivity.RunnerListLoader runnerListLoader;
	/**
	 * True when some runner's full name equals the assignedTo value; set by setAdapter.
	 */
	boolean existAssignedTo;

	public Bundle showDialog(final Activity activity, final Date otDeadlineDate, List<EngineeringRunnersDetails> runner, final List<EngineeringRunnersDetails> oldrunner, String assignedTo,
			boolean existAssignedTofail) {
		final Dialog dialogUpdateFailInspector = new Dialog(activity);
		dialogUpdateFailInspector.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogUpdateFailInspector.setCancelable(true);
		dialogUpdateFailInspector.setContentView(R.layout.custom_dialogbox_fail_inspection);
		dialogUpdateFailInspector.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		Button confirmDialog = (Button) dialogUpdateFailInspector.findViewById(R.id.confirmDialog);
		spRunner = (Spinner) dialogUpdateFailInspector.findViewById(R.id.sp_runner);
		Button cancelDialog = (Button) dialogUpdateFailInspector.findViewById(R.id.cancelDialog);
		date = (EditText) dialogUpdateFailInspector.findViewById(R.id.commonWhenDate);
		time = (EditText) dialogUpdateFailInspector.findViewById(R.id.commonWhenTime);
		extras = new Bundle();

		// Must be set before setAdapter, which matches runner names against it.
		mAssignTo = assignedTo;

		deadlineCalendar = Calendar.getInstance(Locale.getDefault());
		this.existAssignedTofail = existAssignedTofail;
		setAdapter(runner, activity);

		date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupDatePickDialog(activity, otDeadlineDate);
			}
		});

		time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both fields open the date picker first, so a time is always picked after a date.
				popupDatePickDialog(activity, otDeadlineDate);
			}
		});

		cancelDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUpdateFailInspector.dismiss();
				extras = null;

			}
		});

		confirmDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				extras = updateJob(dialogUpdateFailInspector, activity);
			}
		});

		dialogUpdateFailInspector.show();
		// show() does not wait for a button press, so this returns the empty Bundle created above;
		// the confirmed values reach the caller through Listener.confirm.
		return extras;

	}

	private void setAdapter(List<EngineeringRunnersDetails> runner, Activity activity) {
		existAssignedTo=false;
		int mindex = 0;
		// With a null or empty list the spinner gets no adapter and no selection listener.
		if (runner != null && runner.size() > 0) {
			for (int i = 0; i < runner.size(); i++) {
				// When several runners share the name, the last one wins: for names [A, B, A] and
				// assignedTo A, mindex ends at 2; with no match it stays 0.
				if(runner.get(i).getRunnerUserFullName().equals(mAssignTo)){
					existAssignedTo=true;
					mindex=i;
				}
			}
			adapter = new RunnerAdapter(runner, activity,existAssignedTofail);
			spRunner.setAdapter(adapter);
			spRunner.setSelection(mindex);
			spRunner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
					spRunner.setSelection(position);
					if(spRunner.getSelectedItem()!=null){
						// The cast relies on RunnerAdapter items being EngineeringRunnersDetails.
						runnerItem = (EngineeringRunnersDetails) spRunner.getSelectedItem();
					}		
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	private Bundle updateJob(Dialog dialog, Activity activity) {
		Bundle bundle = new Bundle();
		// The outer bundle holds "available", the deadline as a Date under "date", and a nested
		// "runnerBundle" with the runner's ID, name and department.
		bundle.putBoolean("available", true);
		bundle.putSerializable("date", deadlineCalendar.getTime());
		Bundle runnerBundle = new Bundle();
		runnerBundle.putLong("runnerID", runnerItem.getRunnerUserID());
		runnerBundle.putString("runnerName", runnerItem.getRunnerUserFullName());
		runnerBundle.putString("runnerDepartment", runnerItem.getRunnerDepartment());
		bundle.putBundle("runnerBundle", runnerBundle);
		((Listener) activity).confirm(bundle);
		// The activity gets the bundle through Listener.confirm before the dialog closes; the cast
		// requires the activity to implement Listener.
		dialog.dismiss();
		return bundle;
	}

	synchronized public void popupDatePickDialog(final Activity activity, final Date otDeadlineDate) {
		// Starts from otDeadlineDate every time, so a date or time picked earlier in the same
		// dialog is dropped when a field is tapped again.
		deadlineCalendar = Calendar.getInstance(Locale.getDefault());
		deadlineCalendar.setTime(otDeadlineDate);
		datePickerDialog = new McDatePickerDialog(activity, deadlineCalendar.getTime());
		datePickerDialog.setOnClickDone(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				DatePicker dp = datePickerDialog.getDatePicker();
				deadlineCalendar.set(Calendar.YEAR, dp.getYear());
				deadlineCalendar.set(Calendar.MONTH, dp.getMonth());
				deadlineCalendar.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());

				// Hour and minute are kept from otDeadlineDate, and DELAY is 0, so the minute is
				// unchanged. For example, a 14:30 deadline gives the picked date at 14:30 until
				// the time picker sets a new time.
				deadlineCalendar.set(Calendar.HOUR_OF_DAY, deadlineCalendar.getTime().getHours());
				deadlineCalendar.set(Calendar.MINUTE, deadlineCalendar.getTime().getMinutes() + DELAY);
				datePickerDialog.dismiss();
				updateLabel();
				// The labels are updated before the time picker opens, so closing that picker
				// without Done keeps the new date with the old time.
				popupTimePickDialog(activity);
			}
		});

		datePickerDialog.show();
	}

	private void updateLabel() {
		date.setText(DateTimeHelper.DATE_FORMATTER4.format(deadlineCalendar.getTime()));
		time.setText(DateTimeHelper.TIME_FORMATTER.format(deadlineCalendar.getTime()));
	}

	synchronized private void popupTimePickDialog(final Activity activity) {
		timePickerDialog = new McTimePickerDialog(activity, deadlineCalendar.getTime(), true);
		timePickerDialog.setOnClickDone(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				TimePicker tp = timePickerDialog.getTimePicker();
				// Clearing focus commits a value typed into the picker's text field before the
				// hour and minute are read.
				tp.clearFocus();
				deadlineCalendar.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
				deadlineCalendar.set(Calendar.MINUTE, tp.getCurrentMinute() + DELAY);
				timePickerDialog.dismiss();
				updateLabel();
			}
		});

		timePickerDialog.show();
	}

	public interface Listener {
		public void confirm(Bundle b);
	}

}
