/*
 * A date-picking AlertDialog whose DatePicker comes from the date_picker_dialog layout, with Done
 * and Cancel buttons. The constructor first switches the context's resources to the app locale
 * from PrefsUtil, then seeds the picker from the given Date. A title given through
 * setPermanentTitle is applied again on every date change. The Done listener is attached only in
 * show(), so setOnClickDone must be called before show() for it to take effect. The picked year,
 * month and day are saved and restored with the dialog's instance state.
 */
package com.zenbero.android.mconnectv3.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class McDatePickerDialog extends AlertDialog  implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String DAY = "day";

    private final DatePicker mDatePicker;
    private CharSequence title;

    private View.OnClickListener mListener;

    public McDatePickerDialog(Context context, Date date) {
        this(context, 0, date);
    }

    public McDatePickerDialog(Context context, int theme, Date date) {
        super(context, theme);

        // This runs before any string is loaded, so the Done and Cancel labels and the picker's
        // text use the app locale. It changes the shared configuration of the context's resources,
        // not just this dialog.
        Locale loc = PrefsUtil.getLocale();
        Configuration config = context.getResources().getConfiguration();
        if (!loc.equals(config.locale)) {
            config.locale = loc;
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
        }

        // The year, month and day fields come from the default time zone. MONTH is zero-based
        // (January is 0), which is the form DatePicker.init expects.
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int monthOfYear = cal.get(Calendar.MONTH);
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        Context themeContext = getContext();
        setButton(DialogInterface.BUTTON_POSITIVE, themeContext
                .getText(R.string.done), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, themeContext
                .getText(R.string.cancel), this);
        setIcon(0);

        LayoutInflater inflater = (LayoutInflater) themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent, so setView attaches it to the dialog.
        View view = inflater.inflate(R.layout.date_picker_dialog, null);
        setView(view);
        mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);

        // initialize state
        mDatePicker.init(year, monthOfYear, dayOfMonth, this);

    }

    /**
     * The title is stored so that onDateChanged can apply it again after the picker changes.
     */
    public void setPermanentTitle(CharSequence title) {
        this.title = title;
        setTitle(title);
    }

    /**
     * The picker is re-initialised with the chosen values, and the same listener is kept. Then the
     * stored title is set again.
     */
    public void onDateChanged(DatePicker view, int year, int month,
                              int day) {
        mDatePicker.init(year, month, day, this);
        setTitle(title);
    }

    /**
     * Both buttons are routed here, but nothing is done. Any action on Done comes only from the
     * listener attached in show().
     */
    public void onClick(DialogInterface dialog, int which) {

    }

    /**
     * Gets the {@link DatePicker} contained in this dialog.
     *
     * @return The calendar view.
     */
    public DatePicker getDatePicker() {
        return mDatePicker;
    }

    /**
     * Sets the current date.
     *
     * @param year
     * @param month
     * @param day
     */
    public void updateDate(int year, int month, int day) {
        mDatePicker.updateDate(year, month, day);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public Bundle onSaveInstanceState() {
        // The date fields are added to the bundle from the superclass, so the dialog's own state
        // is kept as well.
        Bundle state = super.onSaveInstanceState();
        state.putInt(YEAR, mDatePicker.getYear());
        state.putInt(MONTH, mDatePicker.getMonth());
        state.putInt(DAY, mDatePicker.getDayOfMonth());
        return state;
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If a key is missing, getInt returns 0.
        int year = savedInstanceState.getInt(YEAR);
        int month = savedInstanceState.getInt(MONTH);
        int day = savedInstanceState.getInt(DAY);
        mDatePicker.init(year, month, day, this);
    }

    @Override
    public void show() {
        super.show();
        // This replaces AlertDialog's own handler for the positive button, so Done no longer
        // dismisses the dialog by itself.
        getButton(BUTTON_POSITIVE).setOnClickListener(mListener);
    }

    public void setOnClickDone(View.OnClickListener listener) {
        this.mListener = listener;
    }
}
