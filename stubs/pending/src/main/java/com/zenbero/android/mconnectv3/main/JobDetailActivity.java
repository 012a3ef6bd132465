// Build-only placeholder until the jobs issue brings the job detail screen: only the members GCMNotification and JobSummaryActivity name.
package com.zenbero.android.mconnectv3.main;

import android.app.Activity;
import android.content.Intent;

import com.zenbero.android.mconnectv3.manager.model.JobModel;

public class JobDetailActivity extends Activity {

	public static Intent createIntent(Activity activity, JobModel job) {
		return new Intent(activity, JobDetailActivity.class).putExtra("JobModel", job);
	}
}
