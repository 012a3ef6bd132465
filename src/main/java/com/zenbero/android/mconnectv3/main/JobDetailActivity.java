package com.zenbero.android.mconnectv3.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.ui.FailInspectionDialog;
import com.zenbero.android.mconnectv3.manager.model.JobModel;

/**
 * Detail of one job, opened from the job lists and from job notifications (extra "JobModel").
 * Its screen comes with its own issue.
 */
public class JobDetailActivity extends BaseActivity implements FailInspectionDialog.Listener {

	public static Intent createIntent(Activity activity, JobModel job) {
		Intent intent = new Intent(activity, JobDetailActivity.class);
		intent.putExtra("JobModel", job);
		return intent;
	}

	/**
	 * Loads the runners offered by the fail-inspection dialog; written with this screen.
	 */
	public class RunnerListLoader {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
	}

	@Override
	public void confirm(Bundle b) {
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
