package com.zenbero.android.mconnectv3.engineering;

import android.os.Bundle;
import android.view.View;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.main.InterDepartmentRequestActivity2;

/**
 * The "inter dept request" entry of the request menu in engineering mode: the inter-department
 * request form under its own title, with the form's engineering fields shown (the equipment at
 * the location, and whether the job requires a picture and an e-signature).
 */
public class InterDeptRequestActivity extends InterDepartmentRequestActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((HomeTopBar) findViewById(R.id.top_bar)).getTitleTv().setText(R.string.inter_dept_request);
		llEquip.setVisibility(View.VISIBLE);
		llAcknow.setVisibility(View.VISIBLE);
	}
}
