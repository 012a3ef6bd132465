package com.zenbero.android.mconnectv3.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.zenbero.android.mconnectv3.R;

/**
 * Top bar of the screens reached from home: its left button goes back, and a right button filters
 * the jobs not yet inspected.
 */
public class HomeTopBar extends TopBar {

	public HomeTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Button getbtnRightInsp() {
		return (Button) findViewById(R.id.btn_right_insp);
	}

	public void showBtnNotInsp(boolean show) {
		getbtnRightInsp().setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
