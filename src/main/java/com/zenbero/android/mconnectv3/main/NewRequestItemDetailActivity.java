/*
 * Shows one item of the request held by the ServiceRequest singleton as read-only text: its name,
 * then quantity, runner and remarks, each on its own line after a localized label.
 */
package com.zenbero.android.mconnectv3.main;

import android.os.Bundle;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.manager.model.ServiceRequest;
import com.zenbero.android.mconnectv3.manager.model.ServiceRequestItem;

/**
 * Detail of one added item of the request being built (extra "index" into
 * ServiceRequest.getInstance().getItems()): its name, quantity, runner and remarks.
 */
public class NewRequestItemDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_detail);
		((HomeTopBar) findViewById(R.id.top_bar)).getTitleTv().setText(R.string.item_detail);
		// A missing "index" extra selects item 0; an index outside the item list throws before
		// anything is shown.
		ServiceRequestItem item = ServiceRequest.getInstance().getItems().get(getIntent().getIntExtra("index", 0));
		// Only the runner name is guarded: null becomes an empty string, while the other values
		// are concatenated as they are.
		String runner = item.getRunnerFullName() == null ? "" : item.getRunnerFullName();
		((TextView) findViewById(R.id.tv_detail)).setText(item.getName() + "\n" + getString(R.string.quantity) + ": "
				+ item.getQuantity() + "\n" + getString(R.string.runner) + ": " + runner + "\n"
				+ getString(R.string.remarks) + ": " + item.getRemarks());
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
