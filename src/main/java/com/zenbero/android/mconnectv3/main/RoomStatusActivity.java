package com.zenbero.android.mconnectv3.main;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.zenbero.android.mconnectv3.common.BaseActivity;

/**
 * Sets a room's status, chosen from a single-choice list (RoomStatusAdapter). Its screen comes
 * with its own issue.
 */
public class RoomStatusActivity extends BaseActivity {

	/**
	 * One room status; two are equal when their names are.
	 */
	public static class RoomStatus {
		public String name;

		@Override
		public boolean equals(Object o) {
			return o instanceof RoomStatus && name != null && name.equals(((RoomStatus) o).name);
		}

		@Override
		public int hashCode() {
			return name == null ? 0 : name.hashCode();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
	}

	@Override
	public boolean isHomeActivity() {
		return false;
	}

	@Override
	public boolean isLoginActivity() {
		return true;
	}
}
