/*
 * Builds a "-", value, "+" row in code, with no layout file. The two buttons change the private
 * value and rewrite the label at once, and getValue returns the current count.
 */
package com.zenbero.android.mconnectv3.common.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A quantity picker: "-", the value and "+" in a row. The value starts at 0 and never goes below 0.
 */
public class NumberPicker extends LinearLayout {

	private int value = 0;
	private TextView valueTv;

	public NumberPicker(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		Button minus = new Button(context);
		minus.setText("-");
		valueTv = new TextView(context);
		valueTv.setGravity(Gravity.CENTER);
		// At least two ems wide, so the row does not shift as the number changes from one digit to
		// two.
		valueTv.setMinEms(2);
		Button plus = new Button(context);
		plus.setText("+");

		minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At 0 a press of minus does nothing, which keeps the value at zero or above.
				if (value > 0) {
					value--;
					valueTv.setText(String.valueOf(value));
				}
			}
		});
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plus has no upper limit. For example, three presses from 0 show "3".
				value++;
				valueTv.setText(String.valueOf(value));
			}
		});

		// Shows the starting 0 before any press.
		valueTv.setText(String.valueOf(value));
		// The order in which views are added sets the left-to-right order: minus, value, plus.
		addView(minus);
		addView(valueTv);
		addView(plus);
	}

	public int getValue() {
		return value;
	}
}
