package com.zenbero.android.mconnectv3.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;

/**
 * The bar at the bottom of a form with its three actions: left, middle and right.
 */
public class BottomBar extends LinearLayout {

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_bottom_bar, this, true);
	}

	public TextView getLeftTv() {
		return (TextView) findViewById(R.id.btn_add_msg_group);
	}

	public TextView getMiddleTv() {
		return (TextView) findViewById(R.id.btn_send_msg);
	}

	public TextView getRightTv() {
		return (TextView) findViewById(R.id.btn_cancel_msg);
	}
}
