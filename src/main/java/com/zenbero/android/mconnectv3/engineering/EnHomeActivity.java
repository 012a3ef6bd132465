package com.zenbero.android.mconnectv3.engineering;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.main.HomeActivity;

/**
 * The home screen when "enable engineering" is on: the home menu, where the engineering screens
 * (the equipment list) join.
 */
public class EnHomeActivity extends HomeActivity {

	@Override
	protected void addMenu() {
		super.addMenu();
		addEntry(true, R.string.title_equipment, EquipmentListActivity.class);
	}
}
