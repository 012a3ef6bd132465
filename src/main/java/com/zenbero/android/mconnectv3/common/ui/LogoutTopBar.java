/*
 * A TopBar whose left button is invisible but keeps its space, and whose left-button click is
 * overridden to do nothing.
 */
package com.zenbero.android.mconnectv3.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LogoutTopBar extends TopBar {

	public LogoutTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (!isInEditMode()) {
			leftBtn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClickLeftBtn(View v) {
	}
}
