/*
 * Inflates the shared top bar layout into itself and looks up the back button and the title. A tap
 * on the left button goes through the overridable onClickLeftBtn, which by default acts like the
 * system back key.
 */
package com.zenbero.android.mconnectv3.common.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;

/**
 * The bar at the top of a screen: a left (back) button, the title and a right button.
 */
public class TopBar extends LinearLayout {

	protected View leftBtn;
	protected TextView titleTv;

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.top_bar, this, true);
		leftBtn = findViewById(R.id.btn_top_home);
		titleTv = (TextView) findViewById(R.id.tv_top_title);
		// The click delegates to a public method, so subclasses can replace the back behaviour by
		// overriding it.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickLeftBtn(v);
			}
		});
	}

	public void onClickLeftBtn(View v) {
		// Only when the view's context is itself an Activity. A wrapped or application context
		// makes the tap do nothing.
		if (getContext() instanceof Activity) {
			((Activity) getContext()).onBackPressed();
		}
	}

	public TextView getTitleTv() {
		return titleTv;
	}
}
