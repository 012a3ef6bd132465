package com.zenbero.android.mconnectv3.common;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** Calls onEnter when the user presses Enter, Search, Go or Done in a text field. */
public abstract class McOnEditorActionListener implements TextView.OnEditorActionListener {

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN)) {
			return onEnter(v, actionId, event);
		}
		return false;
	}

	public abstract boolean onEnter(TextView v, int actionId, KeyEvent event);
}
