/*
 * A time-picking AlertDialog whose TimePicker comes from the time_picker_dialog layout, with Done
 * and Cancel buttons. The constructor first applies the app locale to the context's resources. It
 * then takes the hour and minute from the given Date and sets the 12- or 24-hour mode. A Done
 * listener set through setOnClickDone is attached only in show(). The hour, minute and mode are
 * saved to and restored from the instance state.
 */
package com.zenbero.android.mconnectv3.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class McTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
        TimePicker.OnTimeChangedListener {
	/**
	 * These are the starting values read from the constructor's Date. They are not updated when
	 * the user changes the time.
	 */
	int mInitialHourOfDay;
	int mInitialMinute;
	boolean mIs24HourView;

	private static final String HOUR = "hour";
	private static final String MINUTE = "minute";
	private static final String IS_24_HOUR = "is24hour";

	private final TimePicker mTimePicker;

	private View.OnClickListener mListener;
	

	public McTimePickerDialog(Context context, Date date, boolean is24HourView) {
		this(context, 0, date, is24HourView);
	}

	public McTimePickerDialog(Context context, int theme, Date date,
			boolean is24HourView) {
		super(context, theme);

		// This runs before any string is loaded, so the title and the button labels use the app
		// locale.
		Locale loc = PrefsUtil.getLocale();
        Configuration config = context.getResources().getConfiguration();
        if (!loc.equals(config.locale)) {
            config.locale = loc;
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
        }

		Calendar cal = Calendar.getInstance(Locale.US);
		cal.setTime(date);
		// HOUR_OF_DAY runs from 0 to 23 whatever the view mode; for example, 3 PM gives 15.
		mInitialHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
		mInitialMinute = cal.get(Calendar.MINUTE);
		mIs24HourView = is24HourView;
		setIcon(0);
		setTitle(context.getString(R.string.set_time));

		Context themeContext = getContext();
		setButton(DialogInterface.BUTTON_POSITIVE, themeContext
				.getText(R.string.done), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, themeContext
				.getText(R.string.cancel), this);

		LayoutInflater inflater = (LayoutInflater) themeContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.time_picker_dialog, null);
		setView(view);
		mTimePicker = (TimePicker) view.findViewById(R.id.timePicker);

		// initialize state
		mTimePicker.setIs24HourView(mIs24HourView);
		mTimePicker.setCurrentHour(mInitialHourOfDay);
		mTimePicker.setCurrentMinute(mInitialMinute);
		// The listener is registered last, so setting the starting hour and minute does not call
		// onTimeChanged.
		mTimePicker.setOnTimeChangedListener(this);
	}
	

	public void setOnClickDone(View.OnClickListener listener) {
		this.mListener = listener;
	}
	
	@Override
	public void show() {
		super.show();
		// This replaces AlertDialog's own handler for the positive button, so Done does not
		// dismiss the dialog unless that listener does it.
		getButton(BUTTON_POSITIVE).setOnClickListener(mListener);
	}
	
	/**
	 * Sets the current time.
	 * 
	 * @param hourOfDay
	 *            The current hour within the day.
	 * @param minuteOfHour
	 *            The current minute within the hour.
	 */
	public void updateTime(int hourOfDay, int minuteOfHour) {
		mTimePicker.setCurrentHour(hourOfDay);
		mTimePicker.setCurrentMinute(minuteOfHour);
	}

	/**
	 * Both buttons are routed here, but nothing is done.
	 */
	public void onClick(DialogInterface dialog, int which) {

	}

	/**
	 * The reported values are pushed back into the picker through updateTime.
	 */
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		updateTime(hourOfDay, minute);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt(HOUR, mTimePicker.getCurrentHour());
		state.putInt(MINUTE, mTimePicker.getCurrentMinute());
		state.putBoolean(IS_24_HOUR, mTimePicker.is24HourView());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		int hour = savedInstanceState.getInt(HOUR);
		int minute = savedInstanceState.getInt(MINUTE);
		// The mode is restored before the hour, as in the constructor. Missing keys give 0 and
		// false.
		mTimePicker.setIs24HourView(savedInstanceState.getBoolean(IS_24_HOUR));
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
	}
	
	public TimePicker getTimePicker() {
		return mTimePicker;
	}
}
